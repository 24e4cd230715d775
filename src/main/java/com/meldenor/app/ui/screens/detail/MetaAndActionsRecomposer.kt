package com.meldenor.app.ui.screens.detail

import androidx.compose.runtime.Composer
import com.meldenor.app.data.api.dto.EpisodeListItemDto
import com.meldenor.app.data.api.dto.SeriesDetailResponse
import com.meldenor.app.ui.viewmodel.DetailViewModel

/**
 * Holds the arguments of one MetaAndActions call so that the same call can be made again with a
 * fresh composer.
 */
class MetaAndActionsRecomposer(
    val series: SeriesDetailResponse,
    val firstEpisode: EpisodeListItemDto?,
    val inWatchlist: Boolean,
    val onToggleWatchlist: Function0<Unit>,
    val liked: Boolean,
    val onToggleLike: Function0<Unit>,
    val onWriteReview: Function0<Unit>,
    val onPlayEpisode: Function2<Int, Long, Unit>,
    val subscribed: Boolean,
    val onSubscribe: Function0<Unit>,
    val planLocked: Boolean,
    val guardPaidPlan: Function1<Function0<Unit>, Unit>,
    val vm: DetailViewModel,
    val changedFlags: Int,
    val changedFlags1: Int,
    val defaultFlags: Int,
) : Function2<Composer, Int, Any?> {
    /**
     * Only composer and changed come from the caller; every other value, flags included, is the
     * one captured at construction.
     */
    override fun invoke(composer: Composer, changed: Int): Any? {
        return recomposeMetaAndActions(series, firstEpisode, inWatchlist, onToggleWatchlist, liked, onToggleLike, onWriteReview, onPlayEpisode, subscribed, onSubscribe, planLocked, guardPaidPlan, vm, changedFlags, changedFlags1, defaultFlags, composer, changed)
    }
}
