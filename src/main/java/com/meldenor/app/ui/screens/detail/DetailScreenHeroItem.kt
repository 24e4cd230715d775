/*
 * Renders the series hero as one lazy-list item and wires Hero's trailer click to the trailer
 * dialog.
 */
package com.meldenor.app.ui.screens.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.meldenor.app.data.api.dto.SeriesDetailResponse

internal class DetailScreenHeroItem(
    private val series: SeriesDetailResponse,
    private val showTrailerDialog: () -> Unit,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        // Keyed on series, so a new series rebuilds the lambda with the current trailer id.
        val onTrailerClick = remember(series) {
            {
                // A null, empty or whitespace-only trailer id makes the click do nothing.
                if (!series.trailerYoutubeId.isNullOrBlank()) {
                    showTrailerDialog()
                }
            }
        }
        Hero(series, onTrailerClick)
    }
}
