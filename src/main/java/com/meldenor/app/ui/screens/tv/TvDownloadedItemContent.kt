package com.meldenor.app.ui.screens.tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.meldenor.app.downloads.DownloadEntry
import com.meldenor.app.ui.viewmodel.DownloadsViewModel

/** Per-item content for the downloaded entries: remembers the play and
 *  delete actions per entry and draws [TvDownloadedRow]. */
class TvDownloadedItemContent(
    private val items: List<Any?>,
    private val onPlayEpisode: (Int) -> Unit,
    private val vm: DownloadsViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the list holds anything other than DownloadEntry.
        val entry = items[index] as DownloadEntry
        // Remembered apart from delete, so a new onPlayEpisode renews only play and a new vm
        // renews only delete.
        val play = remember(onPlayEpisode, entry) { TvDownloadPlayAction(onPlayEpisode, entry) }
        val delete = remember(vm, entry) { TvDownloadDeleteAction(vm, entry) }
        TvDownloadedRow(entry, play, delete)
    }
}
