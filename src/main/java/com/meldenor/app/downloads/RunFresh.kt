/*
 * Downloads one episode from the start: it picks the video URL at the preferred quality, publishes
 * the item and its progress flow, then writes the file into the app's downloads directory, fetches
 * subtitles and persists the result. A pause, a cancellation and any other failure each leave a
 * different progress state and file outcome.
 */
package com.meldenor.app.downloads

import android.content.Context
import com.meldenor.app.debug.DebugLog
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

internal suspend fun DownloadsManager.runFreshWork(queuedInfo: ActiveDownloadInfo, context: Context) {
    val episodeId = queuedInfo.episodeId
    // Reuses any existing flow for the episode so observers keep the same instance; a new one
    // starts Idle.
    val progressFlow = progressMap.getOrPut(episodeId) {
        MutableStateFlow(DownloadProgress(episodeId, DownloadStatus.Idle))
    }
    var outputFile: File? = null
    try {
        val episode = fetchEpisode(episodeId)
        // A per-item preferred height overrides the stored preference.
        val targetHeight = queuedInfo.preferredHeight ?: DownloadPrefs.height(context)
        val selected = episode.qualityFor(targetHeight)
        // When no quality matches, the episode's default URL is used and qualityHeight below stays
        // null.
        val videoUrl = selected?.url ?: episode.videoUrl
        if (videoUrl.isNullOrBlank()) throw IOException("الحلقة غير متوفرة للتحميل بعد.")
        val info = queuedInfo.withDetails(episode).copy(qualityHeight = selected?.height)
        _activeDownloads.update { it + (episodeId to info) }
        DebugLog.i("DownloadsManager", "runFresh() ep=$episodeId file=${videoUrl.substringBefore('?').take(100)}")
        progressFlow.value = DownloadProgress(episodeId, DownloadStatus.Queued)
        val downloadsDir = File(context.filesDir, "downloads").apply { mkdirs() }
        val file = File(downloadsDir, "ep_$episodeId.${videoExtension(videoUrl)}")
        outputFile = file
        // Recorded before the transfer so the partial file is tracked even if the transfer is
        // interrupted.
        partialFiles[episodeId] = file
        val pausedState = PausedDownloadState(info, "MP4", videoUrl, emptyMap(), file.absolutePath)
        // Starts at byte offset 0, with an MP4 resume state built from the final file path.
        fileTransfer(context, videoUrl, file, progressFlow, episodeId, 0L, pausedState)
        val subtitlePath = downloadSubtitle(episode, downloadsDir)
        finalizePersist(context, info, episode, file, subtitlePath, progressFlow)
    } catch (pause: PauseRequested) {
        DebugLog.w("DownloadsManager", "runFresh() ep=$episodeId PAUSED (${pause.reason})")
        // The partial file is kept on pause.
        progressFlow.value = DownloadProgress(
            episodeId,
            DownloadStatus.Paused,
            progressFlow.value.progressPercent,
            progressFlow.value.totalBytes,
            progressFlow.value.downloadedBytes,
            pauseReason = pause.reason,
        )
        // Rethrown so the caller sees the pause; no cleanup runs here.
        throw pause
    } catch (e: CancellationException) {
        DebugLog.w("DownloadsManager", "runFresh() ep=$episodeId CANCELLED")
        progressFlow.value = DownloadProgress(episodeId, DownloadStatus.Idle)
        // Unlike a pause, a cancellation removes the partial file and rethrows without cleanup.
        outputFile?.let { f -> runCatching { f.delete() } }
        throw e
    } catch (error: Throwable) {
        DebugLog.e("DownloadsManager", "runFresh() ep=$episodeId EXCEPTION: ${error.javaClass.simpleName}: ${error.message}")
        progressFlow.value = DownloadProgress(
            episodeId,
            DownloadStatus.Failed,
            errorMessage = error.message ?: "خطأ غير معروف.",
        )
        outputFile?.let { f -> runCatching { f.delete() } }
        // Errors are not rethrown; cleanup runs as NonCancellable so its suspending work completes
        // even if the job is being cancelled.
        withContext(NonCancellable) {
            runFreshCleanup(context, episodeId)
        }
    }
}
