/*
 * Removes the stored paused-download record of one episode.
 */
package com.meldenor.app.downloads

import android.content.Context

private suspend fun DownloadsManager.runResumeCleanup(context: Context, episodeId: Int) {
    PausedDownloadStore.delete(context, episodeId)
}
