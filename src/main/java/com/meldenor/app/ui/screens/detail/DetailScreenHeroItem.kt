package com.meldenor.app.ui.screens.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.meldenor.app.data.api.dto.SeriesDetailResponse

internal class DetailScreenHeroItem(
    private val series: SeriesDetailResponse,
    private val showTrailerDialog: MutableState<Boolean>,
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
            traceEventStart(-922124833, changed, -1, "com.meldenor.app.ui.screens.detail.DetailScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DetailScreen.kt:163)")
        }
        composer.startReplaceGroup(535293050)
        // The trailer lambda reads series.trailerYoutubeId, so it is rebuilt when series changes;
        // a cached one would decide from a stale series.
        val seriesChanged = composer.changedInstance(series)
        var onTrailerClick = composer.rememberedValue()
        if (seriesChanged || onTrailerClick === Composer.Empty) {
            onTrailerClick = {
                if (!series.trailerYoutubeId.isNullOrBlank()) {
                    setShowTrailerDialog(showTrailerDialog, true)
                }
            }
            composer.updateRememberedValue(onTrailerClick)
        }
        composer.endReplaceGroup()
        Hero(series, onTrailerClick as () -> Unit, composer, SeriesDetailResponse.`$stable`, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
