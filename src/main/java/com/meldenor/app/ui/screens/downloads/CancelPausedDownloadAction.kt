/*
 * Builds the cancel callback for a paused download row, exposed only as a plain () -> Unit through
 * the factory below.
 */
package com.meldenor.app.ui.screens.downloads

import com.meldenor.app.downloads.PausedDownloadState
import com.meldenor.app.ui.viewmodel.DownloadsViewModel

private class CancelPausedDownloadAction(
    private val vm: DownloadsViewModel,
    private val st: PausedDownloadState,
) : () -> Unit {
    override fun invoke() {
        // The episode id comes from the info wrapped in the paused state, the same key that active
        // rows cancel by.
        vm.cancel(st.info.episodeId)
    }
}

/** The cancel action of a paused download row. */
internal fun pausedDownloadSecondAction(vm: DownloadsViewModel, st: PausedDownloadState): () -> Unit =
    CancelPausedDownloadAction(vm, st)
