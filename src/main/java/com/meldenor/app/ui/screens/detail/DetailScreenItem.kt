/*
 * Renders the body of one detail tab inside a padded box. The branch is picked from the tab fixed
 * at construction. Each branch passes data from either the series response or the current DetailUi
 * held in state. Reading state.value inside this composable makes the content recompose when the
 * state changes. Season selection and episode retries go to the view model through
 * SelectSeasonReference and RetryEpisodesReference, both built from vm. Episode playback is routed
 * through playWithGuard.
 */
package com.meldenor.app.ui.screens.detail

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.meldenor.app.data.api.dto.SeriesDetailResponse
import com.meldenor.app.ui.viewmodel.DetailUi
import com.meldenor.app.ui.viewmodel.DetailViewModel

internal class DetailScreenItem(
    private val tab: Tab,
    private val series: SeriesDetailResponse,
    private val vm: DetailViewModel,
    private val onPlayEpisode: (episode: Int, episodeId: Long) -> Unit,
    private val isSubscribed: Boolean,
    private val onOpenPerson: (String) -> Unit,
    private val onOpenSeries: (Int) -> Unit,
    private val state: State<DetailUi>,
    private val showSubscribeDialog: () -> Unit,
    private val showReviewDialog: () -> Unit
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope
    ) {
        Box(
            modifier = Modifier.fillMaxSize()
        .padding(horizontal = 20.dp, vertical = 16.dp)
        .padding(bottom = 24.dp)
        ) {
            // The tab is a private val, so one instance always shows the same branch. Showing a
            // different tab needs a new DetailScreenItem.
            when (tab) {
                Tab.Episodes -> {
                    // The episodes, selected season, loading flag and failed flag all come from
                    // state.value. The play lambda sends every tap through playWithGuard together
                    // with onPlayEpisode, instead of calling onPlayEpisode directly.
                    EpisodesTab(
                        series,
                        state.value.episodes,
                        state.value.selectedSeasonId,
                        SelectSeasonReference(vm),
                        { episode, episodeId ->
                                playWithGuard(onPlayEpisode, episode, episodeId)
                            },
                        isSubscribed,
                        showSubscribeDialog,
                        state.value.episodesLoading,
                        state.value.episodesFailed,
                        RetryEpisodesReference(vm)
                    )
                }

                Tab.Cast -> {
                    // The cast comes from the series response rather than from state, so it
                    // changes only when another series object is passed in.
                    CastTab(
                        series.cast,
                        onPick = onOpenPerson
                    )
                }

                Tab.Reviews -> {
                    // The aggregate and the review list both come from state.value.reviews.
                    // showReviewDialog is passed through unchanged.
                    ReviewsTab(
                        state.value.reviews.aggregate,
                        state.value.reviews.reviews,
                        showReviewDialog
                    )
                }

                Tab.Similar -> {
                    // The similar list comes from state. onOpenSeries receives an Int chosen by
                    // SimilarTab.
                    SimilarTab(
                        state.value.similar,
                        onOpenSeries
                    )
                }
            }
        }
    }
}
