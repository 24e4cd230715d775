/*
 * Chooses between resuming an episode and opening an item when a row entry with the given id is
 * clicked.
 */
package com.meldenor.app.ui.screens.home

import com.meldenor.app.data.models.ContentRow

internal class HomeResumeOrItemClick(
    private val mapped: ContentRow,
    private val onResumeEpisode: (Int, Long) -> Unit,
    private val onItemClick: (Int) -> Unit
) : Function1<String, Unit> {
    override fun invoke(id: String) {
        val item = mapped.items.firstOrNull { item -> item.id == id }
        val episodeId = item?.episodeId
        if (item != null && episodeId != null) {
            // Progress is in seconds, and multiplying by 1000L gives milliseconds, so 90 becomes
            // 90000.
            onResumeEpisode(episodeId, item.progressSeconds * 1000L)
        } else {
            onItemClick(id.toInt())
        }
    }
}
