package com.meldenor.app.ui.screens.tv

import com.meldenor.app.downloads.DownloadEntry
import com.meldenor.app.ui.viewmodel.DownloadsViewModel

/** Per-item delete closure for the downloaded entries in
 *  [TvDownloadsScreen]. */
internal class TvDownloadDeleteAction(
    private val vm: DownloadsViewModel,
    private val entry: DownloadEntry,
) : () -> Unit {
    override fun invoke() {
        // Deletes by episode id; nothing else from the entry is used.
        vm.delete(entry.episodeId)
    }
}
