package com.meldenor.app.ui.screens.tv

import com.meldenor.app.downloads.ActiveDownloadInfo
import com.meldenor.app.ui.viewmodel.DownloadsViewModel

/** Per-item cancel click closure for the active downloads in
 *  [TvDownloadsScreen]. */
internal class TvDownloadCancelAction(
    private val vm: DownloadsViewModel,
    private val info: ActiveDownloadInfo,
) : () -> Unit {
    override fun invoke() {
        // Only the episode id is passed on; the rest of info is unused.
        vm.cancel(info.episodeId)
    }
}
