/*
 * Builds the pause callback for an active download row, returning the private class as a plain ()
 * -> Unit.
 */
package com.meldenor.app.ui.screens.downloads

import com.meldenor.app.downloads.ActiveDownloadInfo
import com.meldenor.app.ui.viewmodel.DownloadsViewModel

private class PauseDownloadAction(
    private val vm: DownloadsViewModel,
    private val info: ActiveDownloadInfo,
) : () -> Unit {
    override fun invoke() {
        // The view model pauses by episode id, and resuming from the paused rows uses the same
        // key.
        vm.pause(info.episodeId)
    }
}

/** The pause action of an active download row. */
internal fun activeDownloadAction(vm: DownloadsViewModel, info: ActiveDownloadInfo): () -> Unit =
    PauseDownloadAction(vm, info)
