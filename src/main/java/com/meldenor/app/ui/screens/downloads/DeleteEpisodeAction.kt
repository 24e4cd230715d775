/*
 * Wraps the delete action of a completed download row as a no-argument callback that asks the view
 * model to delete that row's episode by its id.
 */
package com.meldenor.app.ui.screens.downloads

import com.meldenor.app.downloads.DownloadEntry
import com.meldenor.app.ui.viewmodel.DownloadsViewModel

internal class DeleteEpisodeAction(
    private val vm: DownloadsViewModel,
    private val item: DownloadEntry,
) : Function0<Unit> {
    override operator fun invoke() {
        vm.delete(item.episodeId)
    }
}

/** The delete action of a completed download row. */
internal fun episodeDownloadSecondAction(vm: DownloadsViewModel, item: DownloadEntry): () -> Unit =
    DeleteEpisodeAction(vm, item)
