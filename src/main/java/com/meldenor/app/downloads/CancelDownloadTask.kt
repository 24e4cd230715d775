package com.meldenor.app.downloads

import android.content.Context
import com.meldenor.app.debug.DebugLog
import java.io.File
import kotlinx.coroutines.Job

internal class CancelDownloadTask(
    private val ctx: Context?,
    private val episodeId: Int,
    private val job: Job?,
    private val partial: File?
) {
    // Waits for the job, then deletes the partial file and, when a context is
    // given, the paused state and any downloaded files of the episode.
    suspend fun run() {
        // Joining first lets the job stop writing before its partial file is deleted; a failed
        // join does not stop cleanup.
        runCatching { job?.join() }
        runCatching { partial?.delete() }
        // Without a context only the partial file is removed.
        if (ctx != null) {
            PausedDownloadStore.delete(ctx, episodeId)
            // Delete video and subtitle files for this episode.
            val dir = File(ctx.filesDir, "downloads")
            (VIDEO_EXTENSIONS + SUBTITLE_EXTENSIONS)
                .forEach { ext -> runCatching { File(dir, "ep_$episodeId.$ext").delete() } }
        }
        DebugLog.i("DownloadsManager", "cancelDownload() ep=$episodeId cleaned up")
    }
}
