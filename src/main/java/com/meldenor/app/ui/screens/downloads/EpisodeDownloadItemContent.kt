/*
 * Renders one downloaded episode row for a lazy-list index. It casts the item to DownloadEntry,
 * builds play and delete callbacks, and passes them to EpisodeDownloadRow.
 */
package com.meldenor.app.ui.screens.downloads

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.meldenor.app.downloads.DownloadEntry
import com.meldenor.app.ui.viewmodel.DownloadsViewModel

class EpisodeDownloadItemContent(
    private val items: List<*>,
    private val onPlayEpisode: (Int) -> Unit,
    private val vm: DownloadsViewModel
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index] as DownloadEntry
        // Keyed on onPlayEpisode as well as item, so a new play handler from the caller yields a
        // fresh callback.
        val onPlay = remember(onPlayEpisode, item) {
            episodeDownloadPlay(onPlayEpisode, item)
        }
        val onDelete = remember(vm, item) {
            episodeDownloadSecondAction(vm, item)
        }
        EpisodeDownloadRow(
            entry = item,
            onPlay = onPlay,
            onDelete = onDelete
        )
    }
}
