/*
 * Renders one row of a lazy episode list. The item at the index goes to TvEpisodeRow with the
 * series, subscription flag and callbacks, and play requests pass through EpisodePlayAction, which
 * adds the episode id.
 */
package com.meldenor.app.ui.screens.tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.meldenor.app.data.api.dto.EpisodeListItemDto
import com.meldenor.app.data.api.dto.SeriesDetailResponse

class EpisodeListItemContent(
    private val items: List<Any?>,
    private val series: SeriesDetailResponse,
    private val subscribed: Boolean,
    private val onSubscribeRequired: () -> Unit,
    private val onPlay: (Int, Long) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Every entry in items must be an EpisodeListItemDto, or the cast throws.
        val ep = items[index] as EpisodeListItemDto
        // The play action is remembered per callback and episode, so recompositions reuse it until
        // either changes.
        TvEpisodeRow(
            series = series,
            episode = ep,
            subscribed = subscribed,
            onSubscribeRequired = onSubscribeRequired,
            onPlay = remember(onPlay, ep) { EpisodePlayAction(onPlay, ep) },
        )
    }
}
