package com.meldenor.app

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.meldenor.app.downloads.ActiveDownloadInfo
import com.meldenor.app.downloads.DownloadPrefs
import com.meldenor.app.downloads.DownloadProgress
import com.meldenor.app.downloads.DownloadStatus
import com.meldenor.app.downloads.DownloadsForegroundService
import com.meldenor.app.downloads.DownloadsManager
import com.meldenor.app.downloads.NetworkMonitor
import com.meldenor.app.downloads.PausedDownloadState
import com.meldenor.app.downloads.PausedDownloadStore
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities

private val ctx: Context get() = ApplicationProvider.getApplicationContext()
private fun video(episodeId: Int, height: Int) = TestBackend.server.media.video(episodeId, height)
private fun entry(episodeId: Int) = runBlocking { DownloadsManager.entry(ctx, episodeId) }
private fun paused(episodeId: Int) = runBlocking { PausedDownloadStore.load(ctx, episodeId) }

/** Signs a fresh subscriber in before the app starts. */
private fun subscriberRule(tag: String) = BackendRule(freshUser(tag, subscriber = true).email, PASSWORD)

/**
 * Holds the transfer of [episodeId] right after its first bytes are written, on the download's own
 * thread, until something stops the job (a tap, a notification action): the stub's files are small.
 */
private fun holdAfterFirstBytes(episodeId: Int, onHold: () -> Unit = {}) {
    CoroutineScope(Dispatchers.Unconfined).launch {
        DownloadsManager.progressFlow(episodeId).first { it.status == DownloadStatus.Downloading && it.downloadedBytes > 0 }
        onHold()
        val end = System.currentTimeMillis() + 30_000
        while (DownloadsManager.isActive(episodeId) && System.currentTimeMillis() < end) Thread.sleep(20)
    }
}

/** NetworkMonitor registers once per process; the tests share one, so it is started again here. */
private fun restartNetworkMonitor(init: Boolean) {
    (NetworkMonitor::class.java.getDeclaredField("initialized").apply { isAccessible = true }.get(NetworkMonitor) as AtomicBoolean).set(false)
    if (init) NetworkMonitor.init(ctx)
}

/** Each test starts and ends with no downloads: the engine and its stores outlive a test in this JVM. */
internal class NoDownloads : ExternalResource() {
    override fun before() = clear()
    override fun after() = clear()
    private fun clear() = runBlocking {
        DownloadsManager.cancelBatch()
        DownloadsManager.activeDownloads.value.keys.forEach { DownloadsManager.cancelDownload(it) }
        DownloadsManager.allDownloads(ctx).first().forEach { DownloadsManager.delete(ctx, it.episodeId) }
        PausedDownloadStore.flow(ctx).first().keys.forEach { PausedDownloadStore.delete(ctx, it) }
    }
}

/** From home, opens a title of a category chip and taps its download button. */
private fun openAndTapDownload(compose: AppRule, chip: String, title: String) {
    compose.waitFor { compose.shows(hasText("The Lantern Keepers")) }
    compose.onAllNodesWithText(chip).onFirst().performClick()
    compose.waitFor { compose.shows(hasText(title)) }
    compose.onAllNodesWithText(title).onFirst().performClick()
    compose.waitFor { compose.onAllNodesWithContentDescription("download").fetchSemanticsNodes().isNotEmpty() }
    // The button ignores taps until the title's first episode has loaded: tap until a dialog opens.
    compose.waitFor {
        val open = compose.onAllNodes(isDialog()).fetchSemanticsNodes().isNotEmpty()
        if (!open) compose.onAllNodesWithContentDescription("download").onFirst().performScrollTo().performClick()
        open
    }
}

private fun openDownloadsTab(compose: AppRule) {
    compose.onNodeWithContentDescription("back").performClick()
    compose.waitFor { compose.shows(hasText("تنزيلات")) }
    compose.onNodeWithText("تنزيلات").performClick()
    compose.waitFor { compose.shows(hasText("التخزين المستخدم")) }
}

/**
 * Downloading a movie: the preferred quality is chosen on the downloads tab; that quality is tapped in the
 * movie's quality dialog, and the movie lands complete at that quality with its subtitle.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadEpisodeTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(NoDownloads()).around(subscriberRule("dl-one")).around(compose)

    @Test
    fun movieDownloadsAtThePreferredQualityWithSubtitle() {
        try {
            compose.waitFor { compose.shows(hasText("تنزيلات")) }
            compose.onNodeWithText("تنزيلات").performClick()
            compose.waitFor { compose.shows(hasText("480p")) }
            compose.onNodeWithText("480p").performScrollTo().performClick()
            compose.waitFor { runBlocking { DownloadPrefs.height(ctx) } == 480 }
            compose.onNodeWithText("الرئيسية").performClick()
            openAndTapDownload(compose, "Movies", "Northern Pass")
            compose.waitFor { compose.shows(hasText("720p")) }
            compose.onNodeWithText("480p").performClick()
            compose.waitFor { entry(20111) != null }
        } finally { runBlocking { DownloadPrefs.setHeight(ctx, DownloadPrefs.HEIGHT_BEST) } }
        val e = entry(20111)!!
        assertEquals(480, e.qualityHeight)
        assertArrayEquals(video(20111, 480), File(e.filePath).readBytes())
        assertTrue(File(e.subtitleFilePath!!).readText().startsWith("WEBVTT"))
    }
}

/** Pause and resume by hand, on the downloads tab; the resume fetches only the rest. */
@RunWith(RobolectricTestRunner::class)
class DownloadPauseResumeTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(NoDownloads()).around(subscriberRule("dl-pause")).around(compose)

    @Test
    fun pauseThenResumeCompletesFromWhereItStopped() {
        holdAfterFirstBytes(20211)
        openAndTapDownload(compose, "Movies", "Paper Moon Cafe")
        compose.waitFor { compose.shows(hasText("720p")) }
        compose.onNodeWithText("720p").performClick()
        openDownloadsTab(compose)
        compose.waitFor { compose.shows(hasText("إيقاف مؤقت")) }
        compose.onNodeWithText("إيقاف مؤقت").performScrollTo().performClick()
        compose.waitFor { paused(20211) != null && compose.shows(hasText("متابعة")) }
        val part = File(paused(20211)!!.filePath)
        val full = video(20211, 720)
        val offset = part.length().toInt()
        assertTrue(offset in 1 until full.size)
        // The bytes before the offset must not be fetched again: blank them and see that they stay.
        part.writeBytes(ByteArray(offset))
        compose.onNodeWithText("متابعة").performScrollTo().performClick()
        compose.waitFor { entry(20211) != null && paused(20211) == null }
        val bytes = File(entry(20211)!!.filePath).readBytes()
        assertEquals(full.size, bytes.size)
        assertTrue(bytes.copyOfRange(0, offset).all { it == 0.toByte() })
        assertArrayEquals(full.copyOfRange(offset, full.size), bytes.copyOfRange(offset, full.size))
    }
}

/**
 * Pause, resume and cancel from the notification: pause keeps the notification (not ongoing) with
 * resume and cancel; resume brings the progress back; cancel stops the transfer, removes the partial
 * file and the notification.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadCancelFromNotificationTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(NoDownloads()).around(subscriberRule("dl-cancel")).around(compose)

    @Test
    fun cancelActionRemovesTheDownload() {
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val service = Robolectric.buildService(DownloadsForegroundService::class.java).create().get()
        var part: File? = null
        holdAfterFirstBytes(20311) { part = DownloadsManager.partialFiles[20311] }
        openAndTapDownload(compose, "Movies", "The Quiet Orchard")
        compose.waitFor { compose.shows(hasText("720p")) }
        compose.onNodeWithText("720p").performClick()
        val nm = shadowOf(service.getSystemService(NotificationManager::class.java))
        val notification = { nm.allNotifications.singleOrNull() }
        val action = { title: String -> notification()?.actions?.firstOrNull { it.title == title } }
        compose.waitFor { part != null && action("إيقاف مؤقت") != null }
        action("إيقاف مؤقت")!!.actionIntent.send()
        compose.waitFor {
            paused(20311) != null && action("متابعة") != null && action("إلغاء") != null &&
                notification()!!.flags and Notification.FLAG_ONGOING_EVENT == 0
        }
        holdAfterFirstBytes(20311)
        action("متابعة")!!.actionIntent.send()
        compose.waitFor { DownloadsManager.isActive(20311) && action("إيقاف مؤقت") != null }
        action("إلغاء")!!.actionIntent.send()
        compose.waitFor { !part!!.exists() && DownloadsManager.progressFlow(20311).value.status == DownloadStatus.Idle }
        compose.waitFor { notification() == null }
        assertNull(entry(20311))
        assertNull(paused(20311))
    }
}

/** A subscriber downloads a whole season from the title's page, one episode after another, in order. */
@RunWith(RobolectricTestRunner::class)
class DownloadSeasonTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(NoDownloads()).around(subscriberRule("dl-season")).around(compose)

    @Test
    fun seasonDownloadsOneEpisodeAtATimeInOrder() {
        val ids = listOf(10311, 10312)
        val started = mutableListOf<Int>()
        var overlapped = false
        val watch = CoroutineScope(Dispatchers.Unconfined)
        watch.launch {
            DownloadsManager.activeDownloads.collect { m ->
                m.keys.filter { it in ids && it !in started }.forEach { id ->
                    // Each episode starts, in the season's order, only once the one before it has completed. (The
        // queue itself is not watched: its first state is gone before a collector of it can see it.)
                    started.lastOrNull()?.let { if (DownloadsManager.progressFlow(it).value.status != DownloadStatus.Completed) overlapped = true }
                    started += id
                }
            }
        }
        try {
            openAndTapDownload(compose, "Series", "Signal Lost")
            compose.waitFor { compose.shows(hasText("اختر الموسم للتحميل")) }
            compose.onAllNodesWithText("الموسم 1", substring = true).onFirst().performClick()
            compose.waitFor(30_000) { ids.all { entry(it) != null } }
        } finally { watch.cancel() }
        assertEquals(ids, started)
        assertTrue(!overlapped)
        assertArrayEquals(video(10312, 720), File(entry(10312)!!.filePath).readBytes())
        assertTrue(DownloadsManager.queuedDownloads.value.isEmpty())
    }
}

/** A completed episode, found in its series folder on the downloads tab, plays from its file and is deleted there. */
@RunWith(RobolectricTestRunner::class)
class DownloadDeleteTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(NoDownloads()).around(subscriberRule("dl-delete")).around(compose)

    @Test
    fun playOfflineThenDeleteFromDownloadsTab() {
        DownloadsManager.startDownload(ctx, ActiveDownloadInfo(10221, 102, "", "", 1, null, null))
        compose.waitFor { entry(10221) != null }
        val e = entry(10221)!!
        compose.waitFor { compose.shows(hasText("تنزيلات")) }
        compose.onNodeWithText("تنزيلات").performClick()
        compose.waitFor { compose.shows(hasText("Harbor Lights")) }
        compose.onNodeWithText("Harbor Lights").performScrollTo().performClick()
        compose.waitFor { compose.shows(hasText("تشغيل")) }
        compose.onNodeWithText("تشغيل").performScrollTo().performClick()
        // The player opens the downloaded file, not the server's stream.
        val local = Uri.fromFile(File(e.filePath)).toString().takeLast(60)
        compose.waitFor { ShadowLog.getLogsForTag("TopCinemaPlayer").any { it.msg.contains(local) } }
        compose.pressBack()
        compose.waitFor { compose.shows(hasText("Harbor Lights")) }
        if (!compose.shows(hasText("حذف"))) compose.onNodeWithText("Harbor Lights").performScrollTo().performClick()
        compose.waitFor { compose.shows(hasText("حذف")) }
        compose.onNodeWithText("حذف").performScrollTo().performClick()
        compose.waitFor { entry(10221) == null && !compose.shows(hasText("حذف")) }
        assertTrue(!File(e.filePath).exists() && !File(e.subtitleFilePath!!).exists())
    }
}

/** Offline start: with a session and no network the app starts on the downloads tab. */
@RunWith(RobolectricTestRunner::class)
class OfflineStartTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    private val offline = object : ExternalResource() {
        val cm get() = ctx.getSystemService(ConnectivityManager::class.java)!!
        override fun before() {
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
            restartNetworkMonitor(init = false)
        }
        // Back online for the tests after this one.
        override fun after() {
            val caps = ShadowNetworkCapabilities.newInstance()
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
            restartNetworkMonitor(init = true)
        }
    }
    @get:Rule val chain: RuleChain = RuleChain.outerRule(NoDownloads()).around(subscriberRule("dl-offline")).around(offline).around(compose)

    @Test
    fun startsOnDownloads() {
        compose.waitFor { compose.shows(hasText("التخزين المستخدم")) }
        compose.onNodeWithText("التنزيلات").assertExists()
        // Not home: its category chips are absent.
        compose.onNodeWithText("Movies").assertDoesNotExist()
    }
}

/** The rules the download jobs rest on, on the engine itself. */
@RunWith(RobolectricTestRunner::class)
class DownloadRulesTest {
    @get:Rule val chain: RuleChain = RuleChain.outerRule(NoDownloads()).around(subscriberRule("dl-rules"))

    @Test
    fun resumeAgainstServerIgnoringRangeRewritesTheFile() {
        val body = ByteArray(5000) { (it % 251).toByte() }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/v.mp4") { ex -> ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) } }
            start()
        }
        try {
            val part = File(ctx.filesDir, "ep_99901.mp4").apply { writeBytes(ByteArray(1000) { 0x55 }) }
            val url = "http://127.0.0.1:${server.address.port}/v.mp4"
            val template = PausedDownloadState(ActiveDownloadInfo(99901, 1, "", "", 1, null, null), "MP4", url, emptyMap(), part.path)
            val flow = MutableStateFlow(DownloadProgress(99901, DownloadStatus.Idle))
            runBlocking { DownloadsManager.fileTransfer(ctx, url, part, flow, 99901, 1000L, template) }
            assertArrayEquals(body, part.readBytes())
            assertEquals(body.size.toLong(), flow.value.totalBytes)
        } finally { server.stop(0) }
    }

    @Test
    fun networkLossPausesAndItsReturnResumes() {
        restartNetworkMonitor(init = true)
        val cm = ctx.getSystemService(ConnectivityManager::class.java)!!
        val callbacks = { shadowOf(cm).networkCallbacks.toList() }
        holdAfterFirstBytes(10113) { callbacks().forEach { it.onLost(cm.activeNetwork!!) } }
        DownloadsManager.startDownload(ctx, ActiveDownloadInfo(10113, 101, "", "", 3, null, null))
        waitFor(30_000) { paused(10113)?.reason == "network" }
        callbacks().forEach { it.onAvailable(cm.activeNetwork!!) }
        waitFor(30_000) { entry(10113) != null }
        assertArrayEquals(video(10113, 720), File(entry(10113)!!.filePath).readBytes())
    }

    /** A switch to Wi-Fi: the mobile network is lost after Wi-Fi came up, and downloads stay online. */
    @Test
    fun losingTheOldNetworkAfterASwitchStaysOnline() {
        restartNetworkMonitor(init = true)
        val cm = ctx.getSystemService(ConnectivityManager::class.java)!!
        val mobile = cm.activeNetwork!!
        val mobileInfo = cm.activeNetworkInfo
        try {
            shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI))
            val wifi = cm.activeNetwork!!
            shadowOf(cm).setNetworkCapabilities(wifi, cm.getNetworkCapabilities(mobile))
            shadowOf(cm).networkCallbacks.toList().forEach { it.onAvailable(wifi); it.onLost(mobile) }
            assertTrue(NetworkMonitor.isOnline.value)
        } finally { shadowOf(cm).setActiveNetworkInfo(mobileInfo) }
    }

    @Test
    fun preferredQualityAppliesUnlessTheDialogChoseOne() {
        runBlocking { DownloadPrefs.setHeight(ctx, 480) }
        try {
            // Side by side: both records stay when the two finish together.
            DownloadsManager.startDownload(ctx, ActiveDownloadInfo(10111, 101, "", "", 1, null, null))
            DownloadsManager.startDownload(ctx, ActiveDownloadInfo(10112, 101, "", "", 2, null, null, preferredHeight = 720))
            waitFor(30_000) { entry(10111) != null && entry(10112) != null }
            assertEquals(480, entry(10111)!!.qualityHeight)
            assertEquals(video(10111, 480).size.toLong(), entry(10111)!!.sizeBytes)
            assertEquals(720, entry(10112)!!.qualityHeight)
        } finally { runBlocking { DownloadPrefs.setHeight(ctx, DownloadPrefs.HEIGHT_BEST) } }
    }
}
