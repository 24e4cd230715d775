/*
 * Reads the paused-download map once and resumes every episode paused for the network unless its
 * download is already active.
 */
package com.meldenor.app.downloads

import android.content.Context
import com.meldenor.app.debug.DebugLog
import kotlinx.coroutines.flow.first

// Resumes downloads that were paused for "network" and are not currently active.
internal class NetworkResumeTask(private val ctx: Context) {
    suspend fun run() {
        // first() takes a single snapshot, so the task ends instead of watching.
        val paused = PausedDownloadStore.flow(ctx).first()
        paused.values
            .filter { it.reason == "network" }
            .forEach { state ->
                if (!DownloadsManager.isActive(state.info.episodeId)) {
                    DebugLog.i("DownloadsManager",
                        "network back — auto-resuming ep=${state.info.episodeId}")
                    DownloadsManager.resumeDownload(ctx, state.info.episodeId)
                }
            }
    }
}
