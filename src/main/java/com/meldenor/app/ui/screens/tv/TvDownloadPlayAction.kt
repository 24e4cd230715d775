package com.meldenor.app.ui.screens.tv

import com.meldenor.app.downloads.DownloadEntry

/** Per-item play click closure for the downloaded entries in
 *  [TvDownloadsScreen]. */
internal class TvDownloadPlayAction(
    private val onPlayEpisode: (Int) -> Unit,
    private val entry: DownloadEntry,
) : () -> Unit {
    /**
     * Passes only the entry's episode id; the callback decides how playback starts.
     */
    override fun invoke() = onPlayEpisode(entry.episodeId)
}
