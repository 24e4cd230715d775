/*
 * Builds the cancel callback for an active download row; the private class is exposed only through
 * the factory as a plain lambda type.
 */
package com.meldenor.app.ui.screens.downloads

import com.meldenor.app.downloads.ActiveDownloadInfo
import com.meldenor.app.ui.viewmodel.DownloadsViewModel

private class CancelDownloadAction(
    private val vm: DownloadsViewModel,
    private val info: ActiveDownloadInfo,
) : () -> Unit {
    override fun invoke() {
        // Cancellation is keyed by the episode id, not by the info object itself.
        vm.cancel(info.episodeId)
    }
}

/** The cancel action of an active download row. */
internal fun activeMediaDownloadSecondAction(vm: DownloadsViewModel, info: ActiveDownloadInfo): () -> Unit =
    CancelDownloadAction(vm, info)
