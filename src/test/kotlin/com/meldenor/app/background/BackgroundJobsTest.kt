/*
 * Tests the app's background work under Robolectric against the stub backend. It covers push
 * messages and token registration, the notification sync worker, the live check on resume, ads
 * served by ads.php, the VPN gate and the required-update download. Top-level helpers share the
 * stub server's state, and every change to it is made under synchronized on that state. signedIn
 * logs a user in through the repository and grants the notification permission. addNotification
 * appends a server row, and posted finds the matching system notification by tag. ServedAds swaps
 * the ads config for one test and restores the seed afterwards, waiting until AdsCenter has
 * reloaded it.
 */
package com.meldenor.app.background

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import backend.AdsConfig
import backend.NativeAd
import backend.Notification
import backend.SocialAd
import backend.SupportMessage
import backend.User
import backend.VpnPolicy
import backend.fmt
import com.google.firebase.messaging.RemoteMessage
import com.meldenor.app.BackendRule
import com.meldenor.app.MainActivity
import com.meldenor.app.R
import com.meldenor.app.TestBackend
import com.meldenor.app.freshUser
import com.meldenor.app.serveAds
import com.meldenor.app.waitFor
import com.meldenor.app.ads.AdsCenter
import com.meldenor.app.ads.VpnGuard
import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.data.repository.AuthRepository
import com.meldenor.app.data.repository.UpdateSignal
import com.meldenor.app.notifications.AppNotifications
import com.meldenor.app.notifications.KoviMessagingService
import com.meldenor.app.notifications.NotificationSyncWorker
import com.meldenor.app.support.SupportCenter
import com.meldenor.app.ui.components.AdBridge
import com.meldenor.app.ui.components.NativeAdSlot
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

val app: Application get() = ApplicationProvider.getApplicationContext()
val server get() = TestBackend.server
/**
 * Robolectric's shadow manager records posted notifications, so tests read them from here.
 */
val notifications: NotificationManager get() = app.getSystemService(NotificationManager::class.java)!!

/** Signs this user in through the app's repository, on a device that lets the app post notifications. */
fun User.signedIn(): User = also { u ->
    runBlocking { AuthRepository().login(u.email, u.password, "device-${u.id}", "Robolectric", force = true).getOrThrow() }
    // Granted so the app is allowed to post notifications.
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
}

/**
 * The id is taken and incremented under the lock, so two adds never share an id; the row is added
 * to the server's list in the same block.
 */
fun addNotification(u: User, title: String, pushed: Boolean = false): Notification = synchronized(server.state) {
    Notification(server.state.nextNotificationId++, u.id, "episode", title, seriesId = 102, pushed = pushed, createdAt = fmt(Instant.now()))
        .also { server.state.notifications += it }
}

/**
 * Notifications are posted with the tag built from the notification id and id 0; this returns null
 * if none is showing.
 */
fun posted(n: Notification) = shadowOf(notifications).getNotification(AppNotifications.tagFor(n.id), 0)

fun lastSeen(): Int? = runBlocking { ApiClient.sessionStore().getLastSeenNotificationId() }

/** A network as a device reports it: a VPN has the VPN transport and lacks NOT_VPN. */
fun vpnCaps(on: Boolean): NetworkCapabilities = ShadowNetworkCapabilities.newInstance().also {
    shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED)
    if (on) {
        shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        shadowOf(it).removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
    } else shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
}

fun setVpn(on: Boolean) {
    val cm = app.getSystemService(ConnectivityManager::class.java)!!
    // Replaces the capabilities of the active network itself, rather than adding a second network.
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, vpnCaps(on))
}

@RunWith(RobolectricTestRunner::class)
class PushJobsTest {
    private val compose = createEmptyComposeRule()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    @Test
    fun pushShowsNotificationThatOpensTheTitleAndRefreshesSupport() {
        val u = freshUser("push").signedIn()
        synchronized(server.state) {
            // A support reply waiting on the server, so that refreshing support finds one unread
            // message.
            server.state.supportMessages += SupportMessage(server.state.nextMessageId++, u.id, "support", body = "رد الدعم", createdAt = fmt(Instant.now()))
        }
        val service = Robolectric.setupService(KoviMessagingService::class.java)
        // A data-only message; notification_id 9101 sets the tag, and kind "support" triggers the
        // support refresh.
        service.onMessageReceived(RemoteMessage.Builder("app@fcm.googleapis.com").setData(mapOf(
            "title" to "حلقة جديدة", "body" to "الحلقة 4", "series_id" to "102", "notification_id" to "9101", "kind" to "support",
        )).build())

        val n = shadowOf(notifications).getNotification(AppNotifications.tagFor(9101), 0)
        assertEquals(AppNotifications.CHANNEL_ID, n.channelId)
        assertEquals(R.drawable.ic_stat_kovi, n.smallIcon.resId)
        // Tapping it starts MainActivity with the series: AppRoot opens the title over Home.
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        ActivityScenario.launch<MainActivity>(tap).use {
            // Text of series 102's title page, which shows that the tap opened the series.
            compose.waitUntil(15_000) { compose.onAllNodesWithText("A chef and a ferry captain", substring = true).fetchSemanticsNodes().isNotEmpty() }
        }
        // kind == "support": the support badge is refreshed.
        waitFor { SupportCenter.unread.value == 1 }
    }

    @Test
    fun newTokenIsRegisteredAndRemovedAtLogout() {
        val u = freshUser("token").signedIn()
        Robolectric.setupService(KoviMessagingService::class.java).onNewToken("push-token")
        // Registration with the server is asynchronous, so the test polls the server's token list.
        waitFor { synchronized(server.state) { server.pushTokens.any { it.token == "push-token" && it.userId == u.id } } }
        runBlocking { AuthRepository().logout() }
        // Logging out must remove the token from the server.
        assertTrue(synchronized(server.state) { server.pushTokens.none { it.token == "push-token" } })
    }

    @Test
    fun syncWorkerIsScheduledAtStartAndShowsNewNotifications() {
        val wm = WorkManager.getInstance(app)
        // App start has already enqueued exactly one unique sync work under this name.
        assertEquals(1, wm.getWorkInfosForUniqueWork("topcinema_notification_sync").get().size)
        val u = freshUser("sync").signedIn()
        // Runs the worker once as a one-off request and waits until it succeeds.
        fun runWorker() {
            val request = OneTimeWorkRequestBuilder<NotificationSyncWorker>().build()
            wm.enqueue(request)
            waitFor { wm.getWorkInfoById(request.id).get()?.state == WorkInfo.State.SUCCEEDED }
        }
        // The first run comes before the notification exists, so only the second run can find it
        // new.
        runWorker()
        val n = addNotification(u, "حلقة جديدة من العامل")
        runWorker()
        assertEquals("حلقة جديدة من العامل", shadowOf(posted(n)).contentTitle)
        // The worker moves the last-seen id to the notification it showed.
        assertEquals(n.id, lastSeen())
    }
}

@RunWith(RobolectricTestRunner::class)
class LiveNotificationsJobTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    private fun resume() {
        // Stepping back to STARTED and then to RESUMED makes the activity run its resume work
        // again.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
    }

    @Test
    fun liveCheckOnResumeShowsEachNewNotificationOnce() {
        val u = freshUser("live").signedIn()
        // Sets last seen to the newest existing id, for example next id 12 gives 11, so only rows
        // added afterwards count as new.
        runBlocking { ApiClient.sessionStore().setLastSeenNotificationId(server.state.nextNotificationId - 1) }
        val first = addNotification(u, "الحلقة الأولى")
        resume()
        waitFor { lastSeen() == first.id }
        assertNotNull(posted(first))

        // Clearing the shade means a second posting of the first notification would show up below.
        notifications.cancelAll()
        val second = addNotification(u, "الحلقة الثانية")
        resume()
        waitFor { lastSeen() == second.id }
        assertNotNull(posted(second))
        // The second resume posts only the new notification, not the first one again.
        assertNull(posted(first))
    }
}

/** ads.php serves [cfg] from before the app starts; afterwards the seed's config is loaded again. */
class ServedAds(private val cfg: AdsConfig) : ExternalResource() {
    /**
     * Read when the rule is built, before before() replaces the config.
     */
    private val seed = server.state.ads
    /**
     * Runs before the activity rule in each chain below, so the app loads this config at start.
     */
    override fun before() = serveAds(cfg)
    override fun after() {
        serveAds(seed)
        AdsCenter.start()
        // Waits until the restored config has taken effect: no native page and no VPN block.
        waitFor { AdsCenter.state.value.nativeUrl == null && !VpnGuard.blocking.value }
    }
}

@RunWith(RobolectricTestRunner::class)
class AdsJobTest {
    private val user = freshUser("ads")
    private val compose = createAndroidComposeRule<MainActivity>()
    private val ads = ServedAds(AdsConfig(enabled = true, minSessionSeconds = 0,
        native = NativeAd(true, "{base}ads/page/native.html"), social = SocialAd(true, "{base}ads/page/social.html", chance = 100)))
    /**
     * Sign-in, then the ads config, then the activity, so the app starts signed in with these ads.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule(user.email, user.password)).around(ads).around(compose)

    @Test
    fun adsConfigFillsNativeSlotAndOpensSocialBar() {
        // MainActivity starts AdsCenter 3 s after onCreate, after Home was reported.
        compose.waitUntil(15_000) { AdsCenter.state.value.nativeUrl != null }
        assertEquals(server.baseUrl + "ads/page/native.html", AdsCenter.state.value.nativeUrl)
        // The next route opens the social bar over the app; its close button shuts it.
        compose.onAllNodesWithText("بحث").onFirst().performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("close").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("close").performClick()
        // Closing the bar clears the social URL.
        assertNull(AdsCenter.state.value.socialUrl)

        // A native slot, as the list screens place it, stays closed until its page reports a height.
        compose.runOnUiThread { compose.activity.setContent { NativeAdSlot() } }
        compose.waitForIdle()
        // The ad label is absent while the page has reported no height.
        assertTrue(compose.onAllNodesWithText("إعلان").fetchSemanticsNodes().isEmpty())
        // Walks the view tree one level at a time until a level has no children, then expects
        // exactly one WebView.
        fun page() = generateSequence(listOf(compose.activity.window.decorView)) { views ->
            views.flatMap { v -> (v as? ViewGroup)?.let { g -> List(g.childCount) { g.getChildAt(it) } }.orEmpty() }.ifEmpty { null }
        }.flatten().filterIsInstance<WebView>().single()
        (shadowOf(page()).getJavascriptInterface("KoviAds") as AdBridge).height(180)
        compose.waitUntil(5_000) { compose.onAllNodesWithText("إعلان").fetchSemanticsNodes().isNotEmpty() }

        // A new native ad while the slot is shown: the slot closes, loads the new page, and that
        // page's height opens it again.
        serveAds(AdsConfig(enabled = true, minSessionSeconds = 0, native = NativeAd(true, "{base}ads/page/native.html?ad=2")))
        // Restarts AdsCenter so that it fetches the changed config.
        AdsCenter.start()
        compose.waitUntil(15_000) { compose.onAllNodesWithText("إعلان").fetchSemanticsNodes().isEmpty() }
        // The slot's WebView loaded the new ad's page.
        assertEquals(server.baseUrl + "ads/page/native.html?ad=2", shadowOf(page()).lastLoadedUrl)
        (shadowOf(page()).getJavascriptInterface("KoviAds") as AdBridge).height(180)
        compose.waitUntil(5_000) { compose.onAllNodesWithText("إعلان").fetchSemanticsNodes().isNotEmpty() }
    }
}

@RunWith(RobolectricTestRunner::class)
class VpnGateTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    /** VpnGuard registers its network callback once per process; this test's connectivity service is a new one. */
    private val freshCallback = object : ExternalResource() {
        // Clears the private static flag through reflection, so the new activity registers its
        // callback again.
        override fun before() = VpnGuard::class.java.getDeclaredField("registered").run { isAccessible = true; setBoolean(null, false) }
    }
    private val policy = ServedAds(AdsConfig(vpn = VpnPolicy(block = true, message = "الشبكة الافتراضية مرفوضة")))
    /**
     * The policy is served and the flag is cleared before the activity starts.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule()).around(policy).around(freshCallback).around(compose)

    @Test
    fun vpnThatComesUpWhileTheAppIsOpenIsGated() {
        compose.waitUntil(15_000) { compose.onAllNodesWithText("ابدأ الآن").fetchSemanticsNodes().isNotEmpty() }
        // The VPN comes up as a network of its own beside the active one, as on a device.
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java)!!)
        // A separate network with its own id, added next to the active one rather than replacing
        // it.
        val vpn = ShadowNetwork.newInstance(77)
        cm.addNetwork(vpn, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED))
        cm.setNetworkCapabilities(vpn, vpnCaps(on = true))
        // The message shown comes from the served policy.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("الشبكة الافتراضية مرفوضة").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("أغلق الـVPN للمتابعة").assertExists()

        // The VPN is gone before the user confirms, so the gate's recheck finds none.
        cm.removeNetwork(vpn)
        compose.onNodeWithText("أغلقته، تابع").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("أغلق الـVPN للمتابعة").fetchSemanticsNodes().isEmpty() }
        // Once the gate closes, the Welcome screen is still there underneath.
        compose.onNodeWithText("ابدأ الآن").assertExists()
    }
}

@RunWith(RobolectricTestRunner::class)
class UpdateJobTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    private val requireUpdate = object : ExternalResource() {
        // Raises the minimum version to 2 before the app starts, so its start-up check requires an
        // update.
        override fun before() = synchronized(server.state) { server.state.appVersion.minVersionCode = 2 }
        override fun after() {
            synchronized(server.state) { server.state.appVersion.minVersionCode = 1 }
            // The required flag lives in a shared object, so it is reset for the tests that
            // follow.
            UpdateSignal.required.value = false
        }
    }
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule()).around(requireUpdate).around(compose)

    @Test
    fun requiredUpdateIsDownloadedOverTlsVerifiedAndHandedToTheInstaller() {
        val pm = shadowOf(app.packageManager)
        val signer = SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature("0a0b"))) }
        // The installed package and the downloaded archive report the same signer.
        pm.getInternalMutablePackageInfo(app.packageName).signingInfo = signer
        val newer = PackageInfo().apply { packageName = app.packageName; longVersionCode = 2; signingInfo = signer }
        // The downloaded bytes stand for a build of this app: the archive reads as version 2, same signer.
        val watching = AtomicBoolean(true)
        // The download's file name is not known ahead, so this loop maps every file in
        // cache/update to the version-2 info, checking again every millisecond.
        val watch = thread {
            while (watching.get()) {
                File(app.cacheDir, "update").listFiles()?.forEach { pm.setPackageArchiveInfo(it.absolutePath, newer) }
                Thread.sleep(1)
            }
        }
        try {
            compose.waitUntil(15_000) { compose.onAllNodesWithText("تحديث مطلوب").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("تحديث الآن").performClick()
            // Peeks without consuming, so the started intent is still there to read on the next
            // line.
            compose.waitUntil(15_000) { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
            val install = shadowOf(app).nextStartedActivity
            assertEquals("application/vnd.android.package-archive", install.type)
            // The file is shared through the app's FileProvider authority, not as a file path.
            assertEquals("com.meldenor.app.fileprovider", install.data?.authority)
            assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
            // The URI path begins with "/update/", under which the provider serves the cached
            // update.
            assertTrue(install.data!!.path!!.startsWith("/update/"))
        } finally {
            // Stops and joins the watcher even when an assertion fails, so the thread does not
            // outlive the test.
            watching.set(false)
            watch.join()
        }
    }
}
