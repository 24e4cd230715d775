package com.meldenor.app.tv

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import backend.User
import com.meldenor.app.BackendRule
import com.meldenor.app.MainActivity
import com.meldenor.app.NoDownloads
import com.meldenor.app.TestBackend
import com.meldenor.app.auth.TvSubscriptionPolicy
import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.data.repository.AuthRepository
import com.meldenor.app.downloads.DownloadsManager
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
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// These tests run in the TV build (-Dflavor=tv), where MainActivity starts the TV app.

/** A television's screen. */
const val TV_SCREEN = "w960dp-h540dp-land-television"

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

private typealias TvRule = ComposeTestRule

private fun TvRule.waitText(text: String, substring: Boolean = false) =
    waitUntil(20_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

private fun TvRule.tap(text: String) = tapFirst(hasText(text) and hasClickAction())

/** A poster card, whose picture is described by the title. */
private fun TvRule.tapCard(title: String) = tapFirst(hasClickAction() and hasContentDescription(title))

private fun TvRule.tapFirst(matcher: SemanticsMatcher) {
    waitUntil(20_000) { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    onAllNodes(matcher).onFirst().performClick()
}

/** The code the pairing screen shows, once it shows one. */
private fun TvRule.shownCode(): String? = tvCodes().firstOrNull { onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }

/** TV home's own top bar, which the phone home does not have. */
private const val TV_HOME = "تنزيلاتي"

/**
 * A TV that has started since the sign-out policy came (its one-time sign-out done with no session)
 * and then signed in as [user].
 */
private class SignedInTv(private val user: User) : ExternalResource() {
    override fun before() = runBlocking {
        TvSubscriptionPolicy.signOutOnce(ApplicationProvider.getApplicationContext())
        AuthRepository().login(user.email, "tv-pass-1", "test-device", "Robolectric", force = true).getOrThrow()
        Unit
    }
}

/** Pairing: with no session the TV shows a code and its QR; a subscriber's phone approves it and the TV goes home. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_SCREEN)
class TvLoginTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    @Test
    fun phoneApprovesTheCodeAndTvGoesHome() {
        compose.waitUntil(20_000) { compose.shownCode() != null }
        compose.onNodeWithContentDescription("رمز تسجيل الدخول").assertExists()
        val refused = compose.shownCode()!!

        // A phone approved this code while subscribed, and the subscription has lapsed since: the TV
        // shows the server's refusal, then a new code.
        with(TestBackend.server.state) {
            synchronized(this) { pairCodes[refused]!!.approvedBy = User(nextUserId++, "lapsed-pair@tv.test", "Tv lapsed", "tv-pass-1").also { users += it }.id }
        }
        compose.waitText("يتطلّب اشتراكاً", substring = true)
        compose.waitUntil(20_000) { compose.shownCode().let { it != null && it != refused } }
        val code = compose.shownCode()!!

        val phone = tvSubscriber("pair")
        val login = """{"email":"${phone.email}","password":"tv-pass-1","device_id":"phone-1","device_name":"Phone"}"""
        val token = phonePost("api/auth/login.php", login)["access_token"]!!.jsonPrimitive.content
        assertEquals("true", phonePost("api/auth/pair_approve.php", """{"code":"$code"}""", token)["approved"].toString())

        compose.waitText(TV_HOME)
        assertTrue(TestBackend.server.state.sessions.any { it.userId == phone.id && it.kind == "tv" && !it.revoked })
        assertTrue(!runBlocking { ApiClient.sessionStore().getAccessToken() }.isNullOrBlank())
    }
}

/** The subscription policy: a session an earlier version stored is signed out once, at the TV's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_SCREEN)
class TvSignOutPolicyTest {
    private val user = tvSubscriber("policy")
    private val compose = createEmptyComposeRule()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule(user.email, "tv-pass-1")).around(compose)

    @Test
    fun storedSessionIsSignedOutOnceAtStart() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitUntil(20_000) { compose.shownCode() != null }
        }
        assertNull(runBlocking { ApiClient.sessionStore().getAccessToken() })
        assertTrue(synchronized(TestBackend.server.state) { TestBackend.server.state.sessions.filter { it.userId == user.id }.all { it.revoked } })

        // Signed in again, the next start keeps the session.
        runBlocking { AuthRepository().login(user.email, "tv-pass-1", "test-device", "Robolectric", force = true).getOrThrow() }
        ActivityScenario.launch(MainActivity::class.java).use { compose.waitText(TV_HOME) }
        assertNotNull(runBlocking { ApiClient.sessionStore().getAccessToken() })
    }
}

/** Browsing on the TV: home, a title's page, the player's TV controls, and search. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_SCREEN)
class TvBrowseTest {
    private val user = tvSubscriber("browse")
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule()).around(SignedInTv(user)).around(compose)

    @Test
    fun homeOpensATitleWhosePlayShowsTheTvControls() {
        compose.tap("Series")
        compose.tapCard("The Lantern Keepers")
        compose.waitText("Low Tide")
        compose.tap("شاهد الحلقة الأولى")
        compose.waitText("تأخير وتقديم ١٠ ثوانٍ")
    }

    @Test
    fun searchFindsATitle() {
        compose.tap("بحث")
        compose.waitUntil(20_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("Harbor")
        compose.waitText("Harbor Lights")
        compose.waitText("1 نتيجة")
    }
}

/** TV downloads: a movie downloaded from its page is listed on the downloads screen and plays from there. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_SCREEN)
class TvDownloadsTest {
    private val user = tvSubscriber("dl")
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(NoDownloads()).around(BackendRule()).around(SignedInTv(user)).around(compose)

    @Test
    fun downloadedMovieIsListedAndPlays() {
        compose.tap("Movies")
        compose.tapCard("Northern Pass")
        compose.tap("تحميل للمشاهدة بدون إنترنت")
        compose.tap("720p")
        compose.waitText("محمَّلة ✓")
        compose.tap("رجوع")
        compose.tap(TV_HOME)
        compose.waitText("Northern Pass")
        compose.tap("تشغيل")
        compose.waitText("تأخير وتقديم ١٠ ثوانٍ")
        assertNotNull(runBlocking { DownloadsManager.localFile(compose.activity, 20111) })
    }
}

/** The pairing rule: a code that expires is replaced by a new one. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_SCREEN)
class TvRulesTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    /** Codes live 4 seconds from the TV's start on. */
    private val shortCodes = object : ExternalResource() {
        private val settings get() = TestBackend.server.state.settings
        private var ttl = 0L
        override fun before() { ttl = settings.pairTtlSeconds; settings.pairTtlSeconds = 4 }
        override fun after() { settings.pairTtlSeconds = ttl }
    }
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule()).around(shortCodes).around(compose)

    @Test
    fun anExpiredPairingCodeIsReplacedByANewOne() {
        compose.waitUntil(15_000) { tvCodes().isNotEmpty() }
        val first = tvCodes().single()
        compose.waitUntil(20_000) { tvCodes().any { it != first } }
        val second = tvCodes().first { it != first }
        compose.waitUntil(10_000) { compose.onAllNodesWithText(second).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(compose.onAllNodesWithText(first).fetchSemanticsNodes().isEmpty())
    }
}
