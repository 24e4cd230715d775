/*
 * Builds the series metadata and action row as one lazy-list item. It reads the first episode and
 * the watchlist, like and plan state from uiState, wraps view-model actions and dialog openers in
 * remembered callbacks, and hands them all to MetaAndActions. Paid actions go through
 * guardPaidPlan, which asks the view model to check the paid plan. On the answer it runs the
 * requested action, opens the season lock, or shows a toast when the answer is null.
 */
package com.meldenor.app.ui.screens.detail

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.meldenor.app.data.api.dto.SeriesDetailResponse
import com.meldenor.app.ui.components.isSubscribed
import com.meldenor.app.ui.viewmodel.DetailUi
import com.meldenor.app.ui.viewmodel.DetailViewModel

internal class DetailScreenMetaItem(
    private val series: SeriesDetailResponse,
    private val vm: DetailViewModel,
    private val onPlayEpisode: Function2<Int, Long, Unit>,
    private val subscribed: Boolean,
    private val context: Context,
    private val uiState: State<DetailUi>,
    private val showReviewDialog: () -> Unit,
    private val showSubscribeDialog: () -> Unit,
    private val showSeasonLock: () -> Unit,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        // Null when the episode list is empty.
        val firstEpisode = detailScreenUi(uiState).episodes.firstOrNull()
        val inWatchlist = detailScreenUi(uiState).isInWatchlist
        // Keyed on vm, so the same wrapper instance survives recompositions until the view model
        // changes.
        val toggleWatchlist = remember(vm) { ToggleWatchlistReference(vm) }
        val liked = detailScreenUi(uiState).isLiked
        val toggleLike = remember(vm) { ToggleLikeReference(vm) }
        // Remembered without keys, so it keeps calling the showReviewDialog captured on first
        // composition.
        val onWriteReview = remember {
            {
                showReviewDialog()
            }
        }
        val onPlay = remember(onPlayEpisode) {
            { episodeId: Int, startPosition: Long ->
                playWithGuard(onPlayEpisode, episodeId, startPosition)
            }
        }
        // Also remembered without keys, so a later showSubscribeDialog value is not picked up.
        val onSubscribe = remember {
            {
                showSubscribeDialog()
            }
        }
        // Locked only when the plan is known and isSubscribed rejects the tier and expiry, so an
        // unknown plan never locks.
        val planLocked = detailScreenUi(uiState).planKnown && !isSubscribed(detailScreenUi(uiState).subscriptionTier, detailScreenUi(uiState).subscriptionExpiresAt)
        // showSeasonLock is not a key, so the value captured when vm or context last changed is
        // the one used.
        val guardPaidPlan = remember(vm, context) {
            { proceed: () -> Unit ->
                checkPlanAndProceed(vm, context, showSeasonLock, proceed)
            }
        }
        MetaAndActions(
            series,
            firstEpisode,
            inWatchlist,
            toggleWatchlist,
            liked,
            toggleLike,
            onWriteReview,
            onPlay,
            subscribed,
            onSubscribe,
            planLocked,
            guardPaidPlan,
            vm)
    }

    private fun checkPlanAndProceed(model: DetailViewModel, context: Context, showSeasonLock: () -> Unit, proceed: () -> Unit) {
        // proceed runs only from inside this callback, after checkPaidPlan reports its result, and
        // not directly when the guard is called.
        model.checkPaidPlan { isPaid ->
            onPaidPlanChecked(proceed, context, showSeasonLock, isPaid)
        }
    }

    // A null result means the plan could not be checked.
    private fun onPaidPlanChecked(proceed: () -> Unit, context: Context, showSeasonLock: () -> Unit, isPaid: Boolean?) {
        when (isPaid) {
            true -> proceed()
            false -> showSeasonLock()
            null -> Toast.makeText(context, "تعذّر التحقّق من اشتراكك — تحقّق من الاتصال.", 0).show()
        }
    }
}
