/*
 * Stores eleven EpisodesTab arguments as private fields, including the modifier. invoke hands them
 * all back in one call, so a caller can compose the tab again without rebuilding its inputs.
 */
package com.meldenor.app.ui.screens.detail

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.meldenor.app.data.api.dto.EpisodeListItemDto
import com.meldenor.app.data.api.dto.SeriesDetailResponse

// Re-runs EpisodesTab with the captured arguments
class EpisodesTabRestart(
    private val response: SeriesDetailResponse,
    private val episodes: List<EpisodeListItemDto>,
    private val selectedSeasonId: Int?,
    private val onSelectSeason: (seasonId: Int) -> Unit,
    private val onPlayEpisode: (episode: Int, episodeId: Long) -> Unit,
    private val isSubscribed: Boolean,
    private val onSubscribe: () -> Unit,
    private val episodesLoading: Boolean,
    private val episodesFailed: Boolean,
    private val onRetry: () -> Unit,
    private val modifier: Modifier
) {
    @Composable
    operator fun invoke() {
        // The arguments are positional, so the field order must match EpisodesTab's parameter
        // order. Swapping the adjacent Booleans episodesLoading and episodesFailed would still
        // compile.
        EpisodesTab(
            response,
            episodes,
            selectedSeasonId,
            onSelectSeason,
            onPlayEpisode,
            isSubscribed,
            onSubscribe,
            episodesLoading,
            episodesFailed,
            onRetry,
            modifier
        )
    }
}
