package com.meldenor.app.tv

import android.content.Context
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import backend.User
import com.meldenor.app.BackendRule
import com.meldenor.app.MainActivity
import com.meldenor.app.NoDownloads
import com.meldenor.app.TestBackend
import com.meldenor.app.auth.TvSubscriptionPolicy
import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.navigation.NavGraph
import com.meldenor.app.ui.screens.tv.TvDetailScreen
import com.meldenor.app.ui.screens.tv.TvDownloadsScreen
import com.meldenor.app.downloads.ActiveDownloadInfo
import com.meldenor.app.downloads.DownloadsManager
import com.meldenor.app.ui.screens.tv.TvHomeScreen
import com.meldenor.app.ui.screens.tv.TvPlayerControls
import com.meldenor.app.ui.screens.tv.TvSearchScreen
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

private var tvUsers = 0

/** A fresh subscriber, so TV pairing (for subscribers) is open to them. */
fun tvSubscriber(tag: String): User = TestBackend.server.state.let { st ->
    synchronized(st) {
        User(st.nextUserId++, "$tag-${++tvUsers}@tv.test", "Tv $tag", "tv-pass-1").also {
            it.subscriptionTier = "premium"; it.subscriptionExpiresAt = "2099-12-31 23:59:59"; st.users += it
        }
    }
}

/** A POST to the stub backend as the phone app sends it; returns the envelope's data. */
fun phonePost(path: String, json: String, token: String? = null): JsonObject {
    val request = Request.Builder().url(TestBackend.server.baseUrl + path)
        .post(json.toRequestBody("application/json".toMediaType()))
        .apply { if (token != null) header("Authorization", "Bearer $token") }.build()
    OkHttpClient().newCall(request).execute().use { r ->
        return Json.parseToJsonElement(r.body!!.string()).jsonObject["data"]!!.jsonObject
    }
}

/** The pairing codes the backend holds for this TV. */
fun tvCodes(): List<String> = synchronized(TestBackend.server.state) {
    val device = ApiClient.sessionStore().getDeviceId()
    TestBackend.server.state.pairCodes.values.filter { it.deviceId == device }.map { it.code }
}

/** A6: the TV shows a code, a subscriber's phone approves it, and the TV goes home signed in. */
@RunWith(RobolectricTestRunner::class)
class TvLoginTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    @Test
    fun phoneApprovesTheCodeAndTvGoesHome() {
        // The TV start (DeviceProfile.IS_TV) opens the graph on tv_login.
        compose.runOnUiThread { compose.activity.setContent { NavGraph(rememberNavController(), "tv_login") } }
        fun shown() = tvCodes().firstOrNull { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }
        compose.waitUntil(15_000) { shown() != null }
        val refused = shown()!!

        // A phone approved this code while subscribed, and the subscription has lapsed since: the TV
        // shows the server's refusal, then a new code.
        with(TestBackend.server.state) {
            synchronized(this) { pairCodes[refused]!!.approvedBy = User(nextUserId++, "lapsed-pair@tv.test", "Tv lapsed", "tv-pass-1").also { users += it }.id }
        }
        compose.waitUntil(15_000) { compose.onAllNodesWithText("يتطلّب اشتراكاً", substring = true).fetchSemanticsNodes().isNotEmpty() }
        compose.waitUntil(20_000) { shown().let { it != null && it != refused } }
        val code = shown()!!

        val phone = tvSubscriber("pair")
        val login = """{"email":"${phone.email}","password":"tv-pass-1","device_id":"phone-1","device_name":"Phone"}"""
        val token = phonePost("api/auth/login.php", login)["access_token"]!!.jsonPrimitive.content
        assertEquals("true", phonePost("api/auth/pair_approve.php", """{"code":"$code"}""", token)["approved"].toString())

        compose.waitUntil(20_000) { compose.onAllNodesWithText("The Lantern Keepers").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(TestBackend.server.state.sessions.any { it.userId == phone.id && it.kind == "tv" && !it.revoked })
        assertTrue(!runBlocking { ApiClient.sessionStore().getAccessToken() }.isNullOrBlank())
    }
}

/** G9: each TV screen shows the seeded data through the phone screens' view models. */
@RunWith(RobolectricTestRunner::class)
class TvScreensTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule("viewer@meldenor.test", "viewer-pass-1")).around(compose)

    private fun show(content: @androidx.compose.runtime.Composable () -> Unit) =
        compose.runOnUiThread { compose.activity.setContent { content() } }

    private fun waitText(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun homeShowsTheFeedAndOpensATitle() {
        val opened = mutableListOf<Int>()
        show { TvHomeScreen(onItemClick = { opened += it }, onResumeEpisode = { _, _ -> }, onNavigate = {}) }
        waitText("The Lantern Keepers")
        compose.onAllNodesWithText("شاهد الآن").onFirst().performClick()
        assertEquals(1, opened.size)
    }

    @Test
    fun detailShowsTheTitleAndItsEpisodes() {
        show { TvDetailScreen(seriesId = 101, onBack = {}, onPlayEpisode = { _, _ -> }) }
        waitText("The Lantern Keepers")
        waitText("Low Tide")
    }

    @Test
    fun searchFindsATitle() {
        show { TvSearchScreen(onItemClick = {}, onBack = {}) }
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("Harbor")
        waitText("Harbor Lights")
        waitText("1 نتيجة")
    }

    @Test
    fun playerControlsShowTitleAndQuality() {
        show { TvPlayerControls(true, 61_000L, 90_000L, 600_000L, "The Inheritance", "720p") }
        waitText("The Inheritance")
        waitText("720p")
    }
}

/** A10 and the pairing rule. */
@RunWith(RobolectricTestRunner::class)
class TvRulesTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule("lapsed@meldenor.test", "lapsed-pass-1")).around(compose)

    @Test
    fun tvSignsOutOnceForTheSubscriptionPolicy() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val store = ApiClient.sessionStore()
        val session = TestBackend.server.state.sessions.last { it.deviceId == "test-device" && !it.revoked }
        runBlocking { TvSubscriptionPolicy.signOutOnce(context) }
        assertNull(runBlocking { store.getAccessToken() })
        assertTrue(session.revoked)
        // Once done, a later sign-in stays.
        runBlocking { com.meldenor.app.data.repository.AuthRepository().login("lapsed@meldenor.test", "lapsed-pass-1", "test-device", "Robolectric", true).getOrThrow() }
        runBlocking { TvSubscriptionPolicy.signOutOnce(context) }
        assertTrue(!runBlocking { store.getAccessToken() }.isNullOrBlank())
    }

    @Test
    fun anExpiredPairingCodeIsReplacedByANewOne() {
        val settings = TestBackend.server.state.settings
        val ttl = settings.pairTtlSeconds
        settings.pairTtlSeconds = 4
        try {
            compose.runOnUiThread { compose.activity.setContent { NavGraph(rememberNavController(), "tv_login") } }
            compose.waitUntil(15_000) { tvCodes().isNotEmpty() }
            val first = tvCodes().single()
            compose.waitUntil(20_000) { tvCodes().any { it != first } }
            val second = tvCodes().first { it != first }
            compose.waitUntil(10_000) { compose.onAllNodesWithText(second).fetchSemanticsNodes().isNotEmpty() }
            assertTrue(compose.onAllNodesWithText(first).fetchSemanticsNodes().isEmpty())
        } finally {
            settings.pairTtlSeconds = ttl
        }
    }
}

/** G9 downloads: a subscriber's finished download shows on the TV downloads screen and plays from there. */
@RunWith(RobolectricTestRunner::class)
class TvDownloadsTest {
    private val user = tvSubscriber("dl")
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(NoDownloads()).around(BackendRule(user.email, "tv-pass-1")).around(compose)

    @Test
    fun finishedDownloadShowsAndPlays() {
        val played = mutableListOf<Int>()
        compose.runOnUiThread { compose.activity.setContent { TvDownloadsScreen(onPlayEpisode = { played += it }) } }
        DownloadsManager.startDownload(compose.activity, ActiveDownloadInfo(10111, 101, "The Lantern Keepers", "The Inheritance", 1, null, null))
        compose.waitUntil(60_000) { compose.onAllNodesWithText("تشغيل").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText("The Inheritance").onFirst().assertExists()
        compose.onAllNodesWithText("تشغيل").onFirst().performClick()
        assertEquals(listOf(10111), played)
    }
}
