package com.meldenor.app.ui.screens.downloads

import com.meldenor.app.downloads.DownloadEntry

/**
 * Click handler bound to one entry. Only its episodeId reaches the callback.
 */
internal class PlayEpisodeAction(
    private val onPlayEpisode: (Int) -> Unit,
    private val item: DownloadEntry,
) : Function0<Unit> {
    override operator fun invoke() {
        onPlayEpisode(item.episodeId)
    }
}
