/*
 * Resumes a paused episode download and records its outcome on the episode's progress flow. It
 * registers the flow and active entry, then re-fetches the episode to pick a source URL by height.
 * If the source path differs from the saved one, the download restarts at zero. Otherwise the
 * transfer continues from the saved byte count, then subtitles are fetched and the result
 * persisted. A pause keeps the partial file and saved state and is rethrown; cancellation and
 * other errors delete both.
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

/**
 * Continue a paused download from its saved partial file, using the
 * source URL recorded in the saved state.
 *
 * If the source URL (ignoring its query) changed since the pause, the
 * previous bytes are discarded and the download restarts from zero.
 */
internal suspend fun DownloadsManager.runResumeWork(saved: PausedDownloadState, appCtx: Context) {
    val episodeId = saved.info.episodeId
    DebugLog.i("DownloadsManager", "runResume() ep=$episodeId")

    // Reuses an existing flow so current observers keep receiving updates; the Idle value only
    // seeds a new flow and is replaced by Queued at once.
    val flow = progressMap.getOrPut(episodeId) {
        MutableStateFlow(DownloadProgress(episodeId = episodeId, status = DownloadStatus.Idle))
    }
    flow.value = DownloadProgress(episodeId = episodeId, status = DownloadStatus.Queued)
    _activeDownloads.update { it + (episodeId to saved.info) }

    var file = File(saved.filePath).also { partialFiles[episodeId] = it }

    try {
        // Only MP4 downloads can resume; any other type lands in the generic handler, which
        // deletes the partial file and saved state.
        if (saved.streamType != "MP4") {
            throw IOException("لا يمكن استكمال هذا التحميل — أعد تحميل الحلقة.")
        }
        val episode = fetchEpisode(episodeId)
        // The saved height takes priority over the current preference; with no matching quality
        // the episode's own videoUrl is used, and a blank URL counts as missing.
        val height = saved.info.qualityHeight ?: DownloadPrefs.height(appCtx)
        val quality = episode.qualityFor(height)
        val url = (quality?.url ?: episode.videoUrl)?.takeIf { it.isNotBlank() }
            ?: throw IOException("الحلقة غير متوفرة للتحميل بعد.")

        var resumeFrom = saved.downloadedBytes
        // Only the part before '?' is compared, so "a/x.mp4?t=1" and "a/x.mp4?t=2" match and keep
        // the saved bytes.
        if (url.substringBefore('?') != saved.directUrl.substringBefore('?')) {
            DebugLog.w(
                "DownloadsManager",
                "runResume() ep=$episodeId source file changed — restarting",
            )
            runCatching { file.delete() }
            // The replacement file sits in the same directory, with its extension taken from the
            // new URL.
            file = File(file.parentFile, "ep_$episodeId.${videoExtension(url)}")
                .also { partialFiles[episodeId] = it }
            resumeFrom = 0L
        }

        val detailed = saved.info.withDetails(episode)
        val effectiveHeight = quality?.height ?: saved.info.qualityHeight
        val effectiveInfo = detailed.copy(qualityHeight = effectiveHeight)

        // Saved state pointing at the current source and partial file.
        val refreshedState = saved.copy(
            info = effectiveInfo,
            directUrl = url,
            headers = emptyMap(),
            filePath = file.absolutePath,
        )

        // A source change gives startOffset 0 here, so the file is written again from the start.
        fileTransfer(
            context = appCtx,
            url = url,
            outFile = file,
            flow = flow,
            episodeId = episodeId,
            startOffset = resumeFrom,
            snapshotTemplate = refreshedState,
        )

        val epDir = file.parentFile!!
        val subtitlePath = downloadSubtitle(episode, epDir)
        finalizePersist(appCtx, effectiveInfo, episode, file, subtitlePath, flow)
        // The saved pause state is removed only after the finished file has been persisted.
        PausedDownloadStore.delete(appCtx, episodeId)
    } catch (pause: PauseRequested) {
        DebugLog.w(
            "DownloadsManager",
            "runResume() ep=$episodeId PAUSED (${pause.reason})",
        )
        // The last byte counts are kept so the paused entry still shows its progress.
        flow.value = DownloadProgress(
            episodeId = episodeId,
            status = DownloadStatus.Paused,
            progressPercent = flow.value.progressPercent,
            totalBytes = flow.value.totalBytes,
            downloadedBytes = flow.value.downloadedBytes,
            pauseReason = pause.reason,
        )
        throw pause
    } catch (cancelled: CancellationException) {
        flow.value = DownloadProgress(episodeId = episodeId, status = DownloadStatus.Idle)
        runCatching { file.delete() }
        // NonCancellable lets this suspending delete finish even though the coroutine is already
        // cancelled.
        withContext(NonCancellable) { PausedDownloadStore.delete(appCtx, episodeId) }
        throw cancelled
    } catch (throwable: Throwable) {
        DebugLog.e(
            "DownloadsManager",
            "runResume() ep=$episodeId EXCEPTION: ${throwable.javaClass.simpleName}: ${throwable.message}",
        )
        // The failure is recorded on the flow but not rethrown.
        val message = throwable.message ?: "خطأ غير معروف."
        flow.value = DownloadProgress(
            episodeId = episodeId,
            status = DownloadStatus.Failed,
            errorMessage = message,
        )
        runCatching { file.delete() }
        withContext(NonCancellable) { PausedDownloadStore.delete(appCtx, episodeId) }
    }
}
