/*
 * Each queued episode is handed to DownloadsManager.startDownload, and the batch suspends on that
 * episode's progress flow until isFinished returns true. The shared _queuedDownloads list shrinks
 * as each item is taken and is cleared however the loop ends.
 */
package com.meldenor.app.downloads

import android.content.Context
import com.meldenor.app.debug.DebugLog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

// Drains a `List<QueuedDownload>` sequentially, one episode
// at a time, waiting for each download to finish before
// starting the next.
internal suspend fun runSeasonBatch(
    queue: List<QueuedDownload>,
    context: Context,
    seriesId: Int,
) {
    try {
        for (next in queue) {
            // The item leaves the visible queue before the skip check, so episodes already on disk
            // drop off as well.
            DownloadsManager._queuedDownloads.update { it.filterNot { q -> q.episodeId == next.episodeId } }
            if (DownloadsManager.isDownloaded(context, next.episodeId)) {
                DebugLog.i("DownloadsManager", "batch: ep=${next.episodeId} already downloaded — skip")
                continue
            }
            DownloadsManager.startDownload(
                context = context,
                info = ActiveDownloadInfo(
                    episodeId = next.episodeId,
                    seriesId = next.seriesId,
                    seriesTitle = next.seriesTitle,
                    episodeTitle = next.episodeTitle,
                    episodeNumber = next.episodeNumber,
                    seriesPosterUrl = next.seriesPosterUrl,
                    thumbnailUrl = next.thumbnailUrl,
                ),
            )
            // startDownload has already set this flow to Probing, so an earlier Idle value cannot
            // end the wait early. A cancel resets the flow to Idle, which also ends the wait.
            DownloadsManager.progressFlow(next.episodeId).first { isFinished(it) }
        }
        DebugLog.i("DownloadsManager", "batch: series=$seriesId finished")
    } catch (e: CancellationException) {
        DebugLog.w("DownloadsManager", "batch: cancelled")
        throw e
    } finally {
        // This runs on completion, cancellation or error, so no stale queue is left behind.
        DownloadsManager._queuedDownloads.value = emptyList()
    }
}
