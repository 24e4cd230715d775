/*
 * Resumes one episode's download from its saved paused state, but only after any previous job for
 * it has ended. Without saved state it logs an error and stops; otherwise it logs the stream type
 * and byte progress, then hands the state to DownloadsManager.runResume.
 */
package com.meldenor.app.downloads

import android.content.Context
import com.meldenor.app.debug.DebugLog
import kotlinx.coroutines.Job

internal suspend fun resumeDownloadJob(context: Context, episodeId: Int, previous: Job?) {
    // Wait for the previous job to finish; its failure does not stop the resume.
    runCatching { previous?.join() }
    val persisted = PausedDownloadStore.load(context, episodeId)
    if (persisted == null) {
        DebugLog.e("DownloadsManager", "resumeDownload() ep=$episodeId no saved state")
        return
    }
    DebugLog.i(
        "DownloadsManager",
        "resumeDownload() ep=$episodeId type=${persisted.streamType} " +
            "bytes=${persisted.downloadedBytes}/${persisted.totalBytes}",
    )
    DownloadsManager.runResume(context, persisted)
}
