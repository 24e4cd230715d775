package com.meldenor.app.downloads

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.meldenor.app.data.api.dto.EpisodeDetailResponse
import com.meldenor.app.data.api.dto.EpisodeListItemDto
import com.meldenor.app.data.api.dto.SceneDto
import com.meldenor.app.data.api.dto.StreamQualityDto
import com.meldenor.app.data.repository.ApiException
import com.meldenor.app.data.repository.ContentRepository
import com.meldenor.app.debug.DebugLog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.SocketException
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

private const val STREAM_TYPE_FILE = "MP4"
private const val TAG = "DownloadsManager"

// Preferences DataStore that persists the downloads entries.
internal val Context.downloadsStore: DataStore<Preferences> by preferencesDataStore(name = "tc_downloads")

/**
 * Entries are lowercase with no leading dot; Set lookup is case-sensitive, so "MP4" or ".mp4"
 * would miss.
 */
internal val VIDEO_EXTENSIONS = setOf("mp4", "m4v", "mkv", "webm")
internal val SUBTITLE_EXTENSIONS = setOf("srt", "vtt", "ass", "ssa", "ttml")

object DownloadsManager {

    internal val keyMap = stringPreferencesKey("entries_json")
    internal val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    /**
     * The store keeps at most one completed entry per episode id.
     */
    internal val mapSerializer = MapSerializer(Int.serializer(), DownloadEntry.serializer())

    /** سجلّ التنزيلات المتوقّفة (سجلّ مستقلّ عن الاكتمال). */
    fun pausedDownloads(context: Context): Flow<Map<Int, PausedDownloadState>> =
        PausedDownloadStore.flow(context)

    /** Per-episode progress flows, created on first request. */
    internal val progressMap = ConcurrentHashMap<Int, MutableStateFlow<DownloadProgress>>()

    fun progressFlow(episodeId: Int): StateFlow<DownloadProgress> =
        progressMap.getOrPut(episodeId) {
            MutableStateFlow(DownloadProgress(episodeId, DownloadStatus.Idle))
        }.asStateFlow()

    /** الملف قيد الكتابة لكل تنزيل جارٍ. */
    internal val partialFiles = ConcurrentHashMap<Int, File>()

    /**
     * SupervisorJob keeps one failing download from cancelling the others.
     */
    private val engineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val jobs = ConcurrentHashMap<Int, Job>()

    internal val _activeDownloads = MutableStateFlow<Map<Int, ActiveDownloadInfo>>(emptyMap())
    val activeDownloads: StateFlow<Map<Int, ActiveDownloadInfo>> = _activeDownloads.asStateFlow()

    private var appContext: Context? = null

    @Volatile
    private var initialized = false

    /**
     * يربط NetworkMonitor (إيقاف تلقائي عند الانقطاع واستئناف عند العودة) ويستعيد
     * التنزيلات المتوقّفة. استدعاء آمن متكرّر.
     */
    fun init(context: Context) {
        // Double-checked with the @Volatile flag, so repeat calls return without taking the lock.
        if (initialized) return
        synchronized(this) {
            if (initialized) return
            initialized = true
            appContext = context.applicationContext
            DebugLog.i("DownloadsManager", "init — wiring NetworkMonitor + paused restore")
            engineScope.launch {
                // Network changes pause all running jobs or resume network-paused ones for the
                // lifetime of the process.
                observeNetworkState()
            }
        }
    }

    /** عند استعادة الشبكة أثناء تنزيلات معلّقة بسبب الانقطاع، يُعاد استئنافها تلقائياً. */
    internal fun autoResumePausedForNetwork() {
        val app = appContext ?: return
        engineScope.launch {
            // Only reason "network" is resumed; user pauses are left alone.
            NetworkResumeTask(app).run()
        }
    }

    /** قائمة التنزيلات المكتملة، الأحدث أولاً. */
    fun allDownloads(context: Context): Flow<List<DownloadEntry>> =
        DownloadEntriesFlow(context.downloadsStore.data)

    /**
     * A job that is cancelling reports false here even though it has not finished.
     */
    fun isActive(episodeId: Int): Boolean = jobs[episodeId]?.isActive == true

    /**
     * هل الحلقة محمّلة فعلاً؟ يعتمد على السجلّ *والملف* — ملف ناقص/محذوف لا يُعتبر محمّلاً فيُشغَّل عبر البث.
     */
    suspend fun isDownloaded(context: Context, episodeId: Int): Boolean {
        val e = readEntries(context)[episodeId] ?: return false
        // A record whose file is gone counts as not downloaded.
        return File(e.filePath).exists()
    }

    /**
     * جودات متاحة للحلقة (من بيانات API الحيّة، أعلى دقّة أولاً).
     * عند فشل الجلب تُعاد قائمة فارغة.
     */
    suspend fun availableQualities(episodeId: Int): List<StreamQualityDto> = runCatching {
        fetchEpisode(episodeId).qualities.sortedWith(HeightDescendingComparator())
    }.getOrDefault(emptyList())

    /** السجلّ الكامل لحلقة. */
    suspend fun entry(context: Context, episodeId: Int): DownloadEntry? =
        readEntries(context)[episodeId]

    /** ملف الفيديو المحلّي، أو null إن لم تكتمل الحلقة أو حُذف الملف. */
    suspend fun localFile(context: Context, episodeId: Int): File? {
        val e = readEntries(context)[episodeId] ?: return null
        return File(e.filePath).takeIf { it.exists() }
    }

    /**
     * يُحدِّث مشاهد (intro/outro) لحلقة مُحمَّلة دون المساس بملف الفيديو أو الترجمة.
     * لا يفعل شيئاً إن لم تتغيّر القيمة.
     */
    suspend fun updateScenes(context: Context, episodeId: Int, scenes: List<SceneDto>) {
        editEntries(context) { map ->
            val cur = map[episodeId] ?: return@editEntries
            // List equality on the data class avoids a store write when nothing changed.
            if (cur.scenes == scenes) return@editEntries
            map[episodeId] = cur.copy(scenes = scenes)
        }
    }

    /** ملف الترجمة المحلّي (null إن لم تُحمَّل). */
    suspend fun localSubtitleFile(context: Context, episodeId: Int): File? {
        val e = readEntries(context)[episodeId] ?: return null
        return e.subtitleFilePath?.let { File(it).takeIf(File::exists) }
    }

    // ══════════════════════════════════════════════════════════════════
    //  BG-PROOF ENGINE — internal scope + foreground service
    // ══════════════════════════════════════════════════════════════════

    /**
     * يبدأ تنزيلاً ضمن النطاق الداخلي ويُشغّل الخدمة الأمامية.
     * يتجاهل الطلب إن كان للحلقة تنزيل نشط.
     */
    fun startDownload(context: Context, info: ActiveDownloadInfo) {
        DownloadsManager.init(context)
        val episodeId = info.episodeId
        // Holding the lock makes the "already active" check and the new map entry atomic against
        // concurrent start and resume calls.
        synchronized(jobs) {
            if (jobs[episodeId]?.isActive == true) {
                DebugLog.w("DownloadsManager", "startDownload() ep=$episodeId already active"); return
            }
            val flow = progressMap.getOrPut(episodeId) {
                MutableStateFlow(DownloadProgress(episodeId, DownloadStatus.Idle))
            }
            // Probing is shown before the job is launched, so the UI reacts immediately.
            flow.value = DownloadProgress(episodeId, DownloadStatus.Probing)

            // runFresh replaces this info once the episode details arrive.
            _activeDownloads.update { it + (episodeId to info) }

            ensureServiceRunning(context)

            // The previous job may still be finishing its cancellation: it is no longer active but
            // is still in the map. Joining it keeps two writers off the same ep_<id> file.
            val parentJob = jobs[episodeId]
            val job = engineScope.launch {
                // ينتظر انتهاء أي جوب سابق للحلقة نفسها قبل البدء.
                awaitPreviousAndRunFresh(context, info, parentJob)
            }
            jobs[episodeId] = job
            job.invokeOnCompletion {
                jobs.remove(episodeId)
                _activeDownloads.update { map -> map - episodeId }
                partialFiles.remove(episodeId)
            }
        }
    }

    // ══════════════════════════════════════════════════════════════════
    //  PAUSE / RESUME / CONNECTIVITY
    // ══════════════════════════════════════════════════════════════════

    /**
     * Pause the download for [episodeId] gracefully. Cancels the job with
     * [PauseRequested] so the CancellationException carries the actual
     * reason. The catch block in fileTransfer snapshots the byte offset
     * into [PausedDownloadStore].
     */
    fun pauseDownload(episodeId: Int, reason: String = "user") {
        DebugLog.i("DownloadsManager", "pauseDownload() ep=$episodeId reason=$reason")
        val job = jobs[episodeId]
        job?.cancel(PauseRequested(reason))
    }

    /** Resume a download saved in [PausedDownloadStore]. */
    fun resumeDownload(context: Context, episodeId: Int) {
        DownloadsManager.init(context)
        synchronized(jobs) {
            if (jobs[episodeId]?.isActive == true) {
                DebugLog.w("DownloadsManager", "resumeDownload() ep=$episodeId already running"); return
            }

            ensureServiceRunning(context)

            val parentJob = jobs[episodeId]
            val job = engineScope.launch {
                // With no saved state the job ends without work, and the completion handler still
                // clears the maps.
                resumeDownloadJob(context, episodeId, parentJob)
            }
            jobs[episodeId] = job
            job.invokeOnCompletion {
                jobs.remove(episodeId)
                _activeDownloads.update { map -> map - episodeId }
                partialFiles.remove(episodeId)
            }
        }
    }

    /**
     * يُلغي تنزيلاً نشطاً أو منتظراً ويُزيل ملفه الجزئي. الإلغاء نهائي، لا استئناف.
     */
    fun cancelDownload(episodeId: Int) {
        DebugLog.i("DownloadsManager", "cancelDownload() ep=$episodeId")
        // Removing the job first makes isActive false immediately, before the job has finished.
        val job = jobs.remove(episodeId)
        job?.cancel(CancellationException("user cancelled"))

        // إزالة من الخريطة فوراً، ثم تنظيف الملف الجزئي في الخلفية.
        _activeDownloads.update { map -> map - episodeId }
        _queuedDownloads.update { list -> list.filter { it.episodeId != episodeId } }
        progressMap[episodeId]?.value = DownloadProgress(episodeId, DownloadStatus.Idle)
        val file = partialFiles.remove(episodeId)
        val ctx = appContext
        engineScope.launch {
            // Deletion waits for the job to end, so the file is removed after the writer has
            // closed it. Any paused snapshot saved meanwhile is also removed.
            CancelDownloadTask(ctx, episodeId, job, file).run()
        }
    }

    /**
     * يزيل تنزيلاً مكتملاً — الملف + الترجمة + السجلّ.
     */
    suspend fun delete(context: Context, episodeId: Int) {
        editEntries(context) { map ->
            val e = map.remove(episodeId)
            if (e != null) {
                runCatching { File(e.filePath).delete() }
                e.subtitleFilePath?.let { runCatching { File(it).delete() } }
            }
        }
        progressMap.remove(episodeId)
        // يُزيل أيضاً أي سجلّ توقّف متبقّي لنفس الحلقة.
        deletePausedDownload(context, episodeId)
    }

    // ══════════════════════════════════════════════════════════════════
    //  BATCH DOWNLOAD — full-season queue
    // ══════════════════════════════════════════════════════════════════

    private var batchJob: Job? = null

    internal val _queuedDownloads = MutableStateFlow<List<QueuedDownload>>(emptyList())
    val queuedDownloads: StateFlow<List<QueuedDownload>> = _queuedDownloads.asStateFlow()

    /**
     * يصفّ حلقات موسم كامل ويُنزّلها تسلسلياً. يُلغي أي دفعة سابقة.
     */
    fun startSeasonBatch(
        context: Context,
        seriesId: Int,
        seriesTitle: String,
        seriesPosterUrl: String?,
        episodes: List<EpisodeListItemDto>,
    ) {
        DownloadsManager.init(context)
        // Cancelling batchJob stops only the loop. A download it already started runs in
        // engineScope and keeps going.
        batchJob?.cancel(CancellationException("new batch started"))
        DebugLog.i("DownloadsManager", "startSeasonBatch series=$seriesId count=${episodes.size}")

        val items = episodes.map { ep ->
            QueuedDownload(
                episodeId = ep.id,
                seriesId = seriesId,
                seriesTitle = seriesTitle,
                episodeNumber = ep.episodeNumber,
                episodeTitle = ep.titleAr,
                seriesPosterUrl = seriesPosterUrl,
                thumbnailUrl = ep.thumbnailUrl,
            )
        }
        _queuedDownloads.value = items

        if (items.isEmpty()) return

        batchJob = engineScope.launch {
            // الحلقة التالية تبدأ بعد انتهاء الحالية.
            runSeasonBatch(items, context, seriesId)
        }
    }

    /** يُلغي الدفعة الحالية ويُفرغ قائمة الانتظار. */
    fun cancelBatch() {
        DebugLog.i("DownloadsManager", "cancelBatch()")
        batchJob?.cancel(CancellationException("user cancelled batch"))
        batchJob = null
        _queuedDownloads.value = emptyList()
    }

    /**
     * عند انقطاع الشبكة: يُعلّق جميع التنزيلات النشطة.
     * يُطلق PauseRequested لكل جوب بالسبب "network".
     */
    internal fun autoPauseActiveForNetwork() {
        // Includes jobs that are still waiting to join a previous job.
        val activeIds = jobs.keys.toList()
        if (activeIds.isEmpty()) return
        DebugLog.w("DownloadsManager", "network lost — auto-pausing ${activeIds.size} download(s)")
        for (epId in activeIds) pauseDownload(epId, "network")
    }

    /** تنزيل جديد: تفاصيل الحلقة ← الفيديو ← الترجمة ← السجلّ. */
    internal suspend fun runFresh(context: Context, queuedInfo: ActiveDownloadInfo) {
        withContext(Dispatchers.IO) {
            runFreshWork(queuedInfo, context)
        }
    }

    /** استئناف تنزيل متوقّف من حيث توقّف الملف. */
    internal suspend fun runResume(context: Context, state: PausedDownloadState) {
        withContext(Dispatchers.IO) {
            runResumeWork(state, context)
        }
    }

    // ══════════════════════════════════════════════════════════════════
    //  INTERNALS
    // ══════════════════════════════════════════════════════════════════

    /**
     * Single shared client.
     *
     * - Connect cap fails fast instead of hanging on a dead host.
     * - Read cap (per socket read gap, not whole-job) makes a stalled/dropped
     *   connection surface as an error promptly.
     * - No global callTimeout, so large file downloads are not time-bounded.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * ينقل الملف من [url] إلى [outFile] بدءاً من [startOffset] (Range)، ويبثّ التقدّم إلى [flow].
     * عند الإيقاف أو انقطاع الشبكة يُحفَظ الموضع في [PausedDownloadStore] ثم يُرمى [PauseRequested].
     */
    internal suspend fun fileTransfer(
        context: Context,
        url: String,
        outFile: File,
        flow: MutableStateFlow<DownloadProgress>,
        episodeId: Int,
        startOffset: Long,
        snapshotTemplate: PausedDownloadState,
    ) {
        val builder = Request.Builder().url(url)
        if (startOffset > 0L) builder.header("Range", "bytes=$startOffset-")
        val response = client.newCall(builder.build()).execute()
        DebugLog.i("DownloadsManager", "ep=$episodeId HTTP code=${response.code} offset=$startOffset")
        if (!response.isSuccessful) {
            val code = response.code
            response.close()
            throw IOException(
                when (code) {
                    403, 410 -> "رفض السيرفر رابط التحميل ($code)."
                    404 -> "ملف الحلقة غير موجود على السيرفر."
                    else -> "فشل التحميل ($code)."
                }
            )
        }
        val body = response.body ?: run {
            response.close()
            throw IOException("استجابة فارغة من الخادم.")
        }
        // 206 على طلب Range: يُكمَل الملف؛ غير ذلك يُكتب من البداية.
        val resumed = response.code == 206 && startOffset > 0L
        val contentLength = body.contentLength().coerceAtLeast(0L)
        // On resume the body holds only the remainder, so it is added to the offset. For example,
        // offset 4,000,000 plus a 206 body of 6,000,000 gives a total of 10,000,000, and progress
        // starts at 40%. An unknown length (-1) is clamped to 0 first. For a fresh transfer the
        // total is at least 1, so the divisions below never divide by zero.
        val total = if (resumed) contentLength + startOffset else contentLength.coerceAtLeast(1L)
        var downloaded = if (resumed) startOffset else 0L
        val out = FileOutputStream(outFile, resumed)
        var lastTick = System.currentTimeMillis()
        var lastBytes = downloaded
        var speedBps = 0L
        flow.value = DownloadProgress(
            episodeId,
            DownloadStatus.Downloading,
            if (total > 0) (downloaded * 100 / total).toInt() else 0,
            total,
            downloaded,
        )
        try {
            body.byteStream().use { input ->
                val buf = ByteArray(65536)
                var read = input.read(buf)
                while (read > 0) {
                    // When the job was cancelled through pauseDownload, this throws that
                    // PauseRequested cause. The PauseRequested handler below then saves the
                    // offset. A plain CancellationException from cancelDownload skips both
                    // handlers and only reaches finally, so nothing is saved.
                    coroutineContext.ensureActive()
                    if (!NetworkMonitor.isOnline.value) throw NetworkLost()
                    out.write(buf, 0, read)
                    downloaded += read
                    // The percentage is clamped because downloaded can exceed a small or unknown
                    // total.
                    val pct = if (total > 0) (downloaded * 100 / total).toInt().coerceIn(0, 100) else 0
                    val now = System.currentTimeMillis()
                    // السرعة تُعاد حسابها كل نصف ثانية على الأقل.
                    if (now - lastTick >= 500L) {
                        // Bytes per second over the last window. For example, 3,000,000 bytes in
                        // 600 ms gives 5,000,000 B/s.
                        speedBps = (downloaded - lastBytes) * 1000L / (now - lastTick).coerceAtLeast(1L)
                        lastTick = now
                        lastBytes = downloaded
                    }
                    // Seconds remaining at the current speed. It stays 0 until the first speed
                    // sample exists.
                    val eta = if (speedBps > 0L) ((total - downloaded) / speedBps).toInt() else 0
                    flow.value = DownloadProgress(
                        episodeId, DownloadStatus.Downloading, pct, total, downloaded,
                        speedBytesPerSec = speedBps, etaSeconds = eta,
                    )
                    read = try {
                        input.read(buf)
                    } catch (_: SocketException) {
                        throw NetworkLost()
                    }
                }
            }
        } catch (requested: PauseRequested) {
            // The file is closed before the snapshot is saved. runResume takes its offset from the
            // file length, not from downloadedBytes.
            runCatching { out.flush(); out.close(); response.close() }
            val state = snapshotTemplate.copy(
                downloadedBytes = downloaded,
                totalBytes = total,
                reason = requested.reason,
                pausedAt = System.currentTimeMillis(),
            )
            // The coroutine is already cancelled at this point. Without NonCancellable the
            // suspending save would throw at once and the offset would be lost.
            withContext(NonCancellable) { SavePausedStateTask(context, state).run() }
            throw requested
        } catch (lost: NetworkLost) {
            runCatching { out.flush(); out.close(); response.close() }
            val state = snapshotTemplate.copy(
                downloadedBytes = downloaded,
                totalBytes = total,
                reason = "network",
                pausedAt = System.currentTimeMillis(),
            )
            withContext(NonCancellable) { SavePausedStateTask(context, state).run() }
            // Loss of network is stored and rethrown as a "network" pause.
            // autoResumePausedForNetwork only picks up that reason, while user pauses stay paused.
            throw PauseRequested("network")
        } finally {
            runCatching { out.close(); response.close() }
        }
    }

    /** يُنزّل ترجمة الحلقة (حتى 3 محاولات)، ويُعيد مسارها أو null إن لم تتوفّر. */
    internal suspend fun downloadSubtitle(ep: EpisodeDetailResponse, dir: File): String? {
        val subtitleUrl = ep.subtitleUrl?.takeIf { it.isNotBlank() } ?: return null
        val ext = subtitleExtension(subtitleUrl)
        val attempts = 3
        for (attempt in 0 until attempts) {
            try {
                DebugLog.i(
                    "DownloadsManager",
                    "ep=${ep.id} fetching subtitle ${subtitleUrl.substringBefore('?').take(80)}",
                )
                val bytes = httpGetBytes(subtitleUrl, emptyMap())
                // An empty body counts as a failed attempt and is retried.
                if (bytes.isEmpty()) throw IOException("ملف الترجمة فارغ.")
                // يحذف أي نسخة سابقة بامتداد آخر.
                for (e in SUBTITLE_EXTENSIONS) File(dir, "ep_${ep.id}.$e").delete()
                val file = File(dir, "ep_${ep.id}.$ext")
                file.writeBytes(bytes)
                return file.absolutePath
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Throwable) {
                DebugLog.w("DownloadsManager", "ep=${ep.id} subtitle attempt ${attempt + 1} failed: ${e.message}")
                // Waits 1 s, 2 s, then 4 s after the first, second and third failure.
                delay(1000L shl attempt)
            }
        }
        DebugLog.e("DownloadsManager", "ep=${ep.id} subtitle unavailable — keeping the video without it")
        return null
    }

    /** يكتب السجلّ النهائي للحلقة ويعلن الاكتمال. */
    internal suspend fun finalizePersist(
        context: Context,
        info: ActiveDownloadInfo,
        ep: EpisodeDetailResponse,
        outFile: File,
        subtitlePath: String?,
        flow: MutableStateFlow<DownloadProgress>,
    ) {
        editEntries(context) { map ->
            map[info.episodeId] = DownloadEntry(
                info.episodeId,
                info.seriesId,
                info.seriesTitle,
                info.episodeTitle,
                info.episodeNumber,
                outFile.length(),
                ep.durationMinutes,
                outFile.absolutePath,
                System.currentTimeMillis(),
                info.seriesPosterUrl,
                info.thumbnailUrl,
                subtitlePath,
                info.isMovie,
                info.qualityHeight,
                ep.scenes,
            )
        }
        flow.value = DownloadProgress(
            info.episodeId, DownloadStatus.Completed, 100, outFile.length(), outFile.length(),
        )
        DebugLog.i("DownloadsManager", "ep=${info.episodeId} COMPLETED ✓ size=${outFile.length()}")
    }

    internal suspend fun fetchEpisode(episodeId: Int): EpisodeDetailResponse =
        ContentRepository().episode(episodeId).getOrElse { e ->
            throw IOException((e as? ApiException)?.message ?: "تعذّر جلب تفاصيل الحلقة.")
        }

    /** يُكمل معلومات التنزيل من تفاصيل الحلقة، مع الإبقاء على الصور الحالية عند غيابها. */
    internal fun ActiveDownloadInfo.withDetails(ep: EpisodeDetailResponse): ActiveDownloadInfo = copy(
        seriesId = ep.seriesId,
        seriesTitle = ep.seriesTitle,
        episodeTitle = ep.titleAr,
        episodeNumber = ep.episodeNumber,
        seriesPosterUrl = ep.seriesPoster ?: seriesPosterUrl,
        thumbnailUrl = ep.thumbnailUrl ?: thumbnailUrl,
        isMovie = ep.isMovie,
    )

    private fun urlExtension(url: String): String =
        url.substringBefore('#')
            .substringBefore('?')
            .substringAfterLast('/')
            .substringAfterLast('.', "")
            .lowercase(Locale.ROOT)

    internal fun videoExtension(url: String): String =
        urlExtension(url).takeIf { it in VIDEO_EXTENSIONS } ?: "mp4"

    private fun subtitleExtension(url: String): String =
        urlExtension(url).takeIf { it in SUBTITLE_EXTENSIONS } ?: "srt"

    // ── Service ─────────────────────────────────────────────────────

    /**
     * يُشغّل الخدمة الأمامية؛ رفض النظام تشغيلها يُسجَّل ولا يُوقف التنزيل.
     */
    private fun ensureServiceRunning(context: Context) {
        try {
            DownloadsForegroundService.ensureRunning(context)
        } catch (e: Throwable) {
            DebugLog.e("DownloadsManager", "foreground service start refused: ${e.message}")
        }
    }

    // ── تسلسل السجلّ ────────────────────────────────────────────────

    private suspend fun readEntries(context: Context): Map<Int, DownloadEntry> =
        decodeEntries(context.downloadsStore.data.first()[keyMap])

    private fun decodeEntries(raw: String?): Map<Int, DownloadEntry> {
        raw ?: return emptyMap()
        // Unreadable stored JSON reads as no entries.
        return try { json.decodeFromString(mapSerializer, raw) } catch (_: Throwable) { emptyMap() }
    }

    /**
     * Reads, [change]s and writes the entries inside one DataStore edit: DataStore runs edits one
     * at a time, so downloads finishing together all stay. Nothing is written when nothing changed.
     */
    private suspend fun editEntries(context: Context, change: (MutableMap<Int, DownloadEntry>) -> Unit) {
        context.downloadsStore.edit { prefs ->
            val before = decodeEntries(prefs[keyMap])
            val map = before.toMutableMap().apply(change)
            if (map != before) writeEntriesEdit(prefs, json.encodeToString(mapSerializer, map))
        }
    }

    // ── HTTP (بايتات) ──────────────────────────────────────────────

    /** جلب ملف صغير (مثل الترجمة) مع دعم الإلغاء. */
    private suspend fun httpGetBytes(url: String, headers: Map<String, String>): ByteArray =
        suspendCancellableCoroutine { cont ->
            val req = Request.Builder().url(url).apply { for ((k, v) in headers) header(k, v) }.build()
            val call = client.newCall(req)
            // Cancelling the coroutine cancels the HTTP call, so no request outlives it.
            cont.invokeOnCancellation(CallCancelHandler(call))
            call.enqueue(HttpGetBytesCallback(cont, url))
        }

}
