/*
 * Builds the resume callback for a paused download row, exposed through the factory as a plain ()
 * -> Unit.
 */
package com.meldenor.app.ui.screens.downloads

import com.meldenor.app.downloads.PausedDownloadState
import com.meldenor.app.ui.viewmodel.DownloadsViewModel

private class ResumeDownloadAction(
    private val vm: DownloadsViewModel,
    private val st: PausedDownloadState,
) : () -> Unit {
    override fun invoke() {
        // Resuming is keyed by the episode id inside the paused state's info.
        vm.resume(st.info.episodeId)
    }
}

/** The resume action of a paused download row. */
internal fun pausedDownloadAction(vm: DownloadsViewModel, st: PausedDownloadState): () -> Unit =
    ResumeDownloadAction(vm, st)
