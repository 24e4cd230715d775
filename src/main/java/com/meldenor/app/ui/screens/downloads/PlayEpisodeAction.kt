/*
 * Wraps the play action of a completed download row as a no-argument callback that passes that
 * row's episode id to onPlayEpisode.
 */
package com.meldenor.app.ui.screens.downloads

import com.meldenor.app.downloads.DownloadEntry

internal class PlayEpisodeAction(
    private val onPlayEpisode: (Int) -> Unit,
    private val item: DownloadEntry,
) : Function0<Unit> {
    override operator fun invoke() {
        onPlayEpisode(item.episodeId)
    }
}

/** The play action of a completed download row. */
internal fun episodeDownloadPlay(onPlayEpisode: (Int) -> Unit, item: DownloadEntry): () -> Unit =
    PlayEpisodeAction(onPlayEpisode, item)
