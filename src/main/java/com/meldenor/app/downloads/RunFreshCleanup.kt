/*
 * Deletes the episode's saved paused-download state from PausedDownloadStore, and does nothing
 * else.
 */
package com.meldenor.app.downloads

import android.content.Context

internal suspend fun runFreshCleanup(context: Context, episodeId: Int) {
    PausedDownloadStore.delete(context, episodeId)
}
