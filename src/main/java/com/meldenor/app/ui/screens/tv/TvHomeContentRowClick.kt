package com.meldenor.app.ui.screens.tv

import com.meldenor.app.data.models.ContentRow
import com.meldenor.app.data.models.RowItem

/** Per-row click lambda. Continue-watching items with an episode resume that
 *  episode at the saved position (in milliseconds); other items open by id. */
internal class TvHomeContentRowClick(
    private val row: ContentRow,
    private val onResumeEpisode: (Int, Long) -> Unit,
    private val onItemClick: (Int) -> Unit,
) : (RowItem) -> Unit {
    override fun invoke(item: RowItem) {
        val episodeId = item.episodeId
        // Without episodeId, continue-watching items open by id instead.
        if (row.continueWatching && episodeId != null) {
            // Seconds to milliseconds, e.g. 90 s → 90_000 ms.
            onResumeEpisode(episodeId, item.progressSeconds * 1000L)
        } else {
            // A non-numeric id gives null, so the click does nothing.
            item.id.toIntOrNull()?.let(onItemClick)
        }
    }
}
