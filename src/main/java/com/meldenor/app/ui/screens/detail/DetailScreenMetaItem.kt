package com.meldenor.app.ui.screens.detail

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.meldenor.app.data.api.dto.SeriesDetailResponse
import com.meldenor.app.ui.components.isSubscribed
import com.meldenor.app.ui.viewmodel.DetailUi
import com.meldenor.app.ui.viewmodel.DetailViewModel

/**
 * Lazy list item that builds cached callbacks for MetaAndActions from the view model, dialog
 * states and the current DetailUi.
 */
internal class DetailScreenMetaItem(
    private val series: SeriesDetailResponse,
    private val vm: DetailViewModel,
    private val onPlayEpisode: Function2<Int, Long, Unit>,
    private val subscribed: Boolean,
    private val context: Context,
    private val uiState: State<DetailUi>,
    private val showReviewDialog: MutableState<Boolean>,
    private val showSubscribeDialog: MutableState<Boolean>,
    private val showSeasonLock: MutableState<Boolean>,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer,
        changed: Int,
    ) {
        // Nothing changed and the composer allows skipping this item.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(1611056534, changed, -1, "com.meldenor.app.ui.screens.detail.DetailScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DetailScreen.kt:170)")
        }
        // firstEpisode is null when the episode list is empty.
        val firstEpisode = readDetailUi(uiState).episodes.firstOrNull()
        val inWatchlist = readDetailUi(uiState).isInWatchlist
        composer.startReplaceGroup(535306847)
        // The bound references are rebuilt only when a different vm instance arrives, so
        // MetaAndActions gets the same callback object across recompositions.
        val vmChanged = composer.changedInstance(vm)
        var toggleWatchlist = composer.rememberedValue()
        if (vmChanged || toggleWatchlist === Composer.Empty) {
            toggleWatchlist = ToggleWatchlistReference(vm)
            composer.updateRememberedValue(toggleWatchlist)
        }
        composer.endReplaceGroup()
        val liked = readDetailUi(uiState).isLiked
        composer.startReplaceGroup(535309306)
        val vmChangedForLike = composer.changedInstance(vm)
        var toggleLike = composer.rememberedValue()
        if (vmChangedForLike || toggleLike === Composer.Empty) {
            toggleLike = ToggleLikeReference(vm)
            composer.updateRememberedValue(toggleLike)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(535311111)
        // Remembered without keys, so it keeps writing to the showReviewDialog captured on first
        // composition.
        var onWriteReview = composer.rememberedValue()
        if (onWriteReview === Composer.Empty) {
            onWriteReview = {
                setShowReviewDialog(showReviewDialog, true)
            }
            composer.updateRememberedValue(onWriteReview)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(535313337)
        // Rebuilt when onPlayEpisode changes, so playWithGuard always forwards to the current
        // callback.
        val playChanged = composer.changed(onPlayEpisode)
        var onPlay = composer.rememberedValue()
        if (playChanged || onPlay === Composer.Empty) {
            onPlay = { episodeId: Int, startPosition: Long ->
                playWithGuard(onPlayEpisode, episodeId, startPosition)
            }
            composer.updateRememberedValue(onPlay)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(535317930)
        var onSubscribe = composer.rememberedValue()
        if (onSubscribe === Composer.Empty) {
            onSubscribe = {
                setShowSubscribeDialog(showSubscribeDialog, true)
            }
            composer.updateRememberedValue(onSubscribe)
        }
        composer.endReplaceGroup()
        // Locked only when the plan is known and the tier and expiry do not count as subscribed;
        // an unknown plan never locks.
        val planLocked = readDetailUi(uiState).planKnown && !isSubscribed(readDetailUi(uiState).subscriptionTier, readDetailUi(uiState).subscriptionExpiresAt)
        composer.startReplaceGroup(535328052)
        // The guard captures vm and context, so a change in either rebuilds it; showSeasonLock is
        // not a key.
        val guardChanged = composer.changedInstance(vm) or composer.changedInstance(context)
        var guardPaidPlan = composer.rememberedValue()
        if (guardChanged || guardPaidPlan === Composer.Empty) {
            guardPaidPlan = { proceed: () -> Unit ->
                checkPlanAndProceed(vm, context, showSeasonLock, proceed)
            }
            composer.updateRememberedValue(guardPaidPlan)
        }
        composer.endReplaceGroup()
        MetaAndActions(
            series,
            firstEpisode,
            inWatchlist,
            toggleWatchlist as () -> Unit,
            liked,
            toggleLike as () -> Unit,
            onWriteReview as () -> Unit,
            onPlay as (Int, Long) -> Unit,
            subscribed,
            onSubscribe as () -> Unit,
            planLocked,
            guardPaidPlan as (() -> Unit) -> Unit,
            vm,
            composer,
            SeriesDetailResponse.`$stable` or 0x36180000,
            0,
            0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

    /**
     * Defers proceed until checkPaidPlan reports back; the action runs only after a confirmed paid
     * plan.
     */
    private fun checkPlanAndProceed(model: DetailViewModel, context: Context, showSeasonLock: MutableState<Boolean>, proceed: () -> Unit) {
        model.checkPaidPlan { isPaid ->
            onPaidPlanChecked(proceed, context, showSeasonLock, isPaid)
        }
    }

    // A null result means the plan could not be checked.
    private fun onPaidPlanChecked(proceed: () -> Unit, context: Context, showSeasonLock: MutableState<Boolean>, isPaid: Boolean?) {
        // true runs the action, false opens the season lock instead, and null shows a short toast
        // and runs nothing.
        when (isPaid) {
            true -> proceed()
            false -> setShowSeasonLock(showSeasonLock, true)
            null -> Toast.makeText(context, "تعذّر التحقّق من اشتراكك — تحقّق من الاتصال.", 0).show()
        }
    }
}
