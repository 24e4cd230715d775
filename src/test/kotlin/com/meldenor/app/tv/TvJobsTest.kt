package com.meldenor.app.tv

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import backend.User
import com.meldenor.app.AppRule
import com.meldenor.app.BackendRule
import com.meldenor.app.MainActivity
import com.meldenor.app.NoDownloads
import com.meldenor.app.PASSWORD
import com.meldenor.app.TestBackend
import com.meldenor.app.api
import com.meldenor.app.clickAction
import com.meldenor.app.freshUser
import com.meldenor.app.shows
import com.meldenor.app.typeInto
import com.meldenor.app.waitForText
import com.meldenor.app.auth.TvSubscriptionPolicy
import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.data.repository.AuthRepository
import com.meldenor.app.downloads.DownloadsManager
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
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

/** The pairing codes the backend holds for this TV. */
fun tvCodes(): List<String> = synchronized(TestBackend.server.state) {
    val device = ApiClient.sessionStore().getDeviceId()
    TestBackend.server.state.pairCodes.values.filter { it.deviceId == device }.map { it.code }
}

/** The code the pairing screen shows, once it shows one. */
private fun AppRule.shownCode(): String? = tvCodes().firstOrNull { onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }

/** TV home's own top bar, which the phone home does not have. */
private const val TV_HOME = "تنزيلاتي"

/**
 * A TV that has started since the sign-out policy came (its one-time sign-out done with no session)
 * and then signed in as [user].
 */
private class SignedInTv(private val user: User) : ExternalResource() {
    override fun before() = runBlocking {
        TvSubscriptionPolicy.signOutOnce(ApplicationProvider.getApplicationContext())
        AuthRepository().login(user.email, PASSWORD, "test-device", "Robolectric", force = true).getOrThrow()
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
            synchronized(this) { pairCodes[refused]!!.approvedBy = freshUser("lapsed").id }
        }
        compose.waitForText("يتطلّب اشتراكاً", substring = true)
        compose.waitUntil(20_000) { compose.shownCode().let { it != null && it != refused } }
        val code = compose.shownCode()!!

        val phone = freshUser("pair", subscriber = true)
        val login = """{"email":"${phone.email}","password":"$PASSWORD","device_id":"phone-1","device_name":"Phone"}"""
        val token = api("api/auth/login.php", login)["access_token"]!!.jsonPrimitive.content
        assertEquals("true", api("api/auth/pair_approve.php", """{"code":"$code"}""", token)["approved"].toString())

        compose.waitForText(TV_HOME)
        assertTrue(TestBackend.server.state.sessions.any { it.userId == phone.id && it.kind == "tv" && !it.revoked })
        assertTrue(!runBlocking { ApiClient.sessionStore().getAccessToken() }.isNullOrBlank())
    }
}

/** The subscription policy: a session an earlier version stored is signed out once, at the TV's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_SCREEN)
class TvSignOutPolicyTest {
    private val user = freshUser("policy", subscriber = true)
    private val compose = createEmptyComposeRule()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule(user.email, PASSWORD)).around(compose)

    @Test
    fun storedSessionIsSignedOutOnceAtStart() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitUntil(20_000) { compose.shownCode() != null }
        }
        assertNull(runBlocking { ApiClient.sessionStore().getAccessToken() })
        assertTrue(synchronized(TestBackend.server.state) { TestBackend.server.state.sessions.filter { it.userId == user.id }.all { it.revoked } })

        // Signed in again, the next start keeps the session.
        runBlocking { AuthRepository().login(user.email, PASSWORD, "test-device", "Robolectric", force = true).getOrThrow() }
        ActivityScenario.launch(MainActivity::class.java).use { compose.waitForText(TV_HOME) }
        assertNotNull(runBlocking { ApiClient.sessionStore().getAccessToken() })
    }
}

/** Browsing on the TV: home, a title's page, the player's TV controls, and search. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_SCREEN)
class TvBrowseTest {
    private val user = freshUser("browse", subscriber = true)
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule()).around(SignedInTv(user)).around(compose)

    @Test
    fun homeOpensATitleWhosePlayShowsTheTvControls() {
        compose.clickAction(hasText("Series"))
        compose.clickAction(hasContentDescription("The Lantern Keepers"))
        compose.waitForText("Low Tide")
        compose.clickAction(hasText("شاهد الحلقة الأولى"))
        compose.waitForText("تأخير وتقديم ١٠ ثوانٍ")
    }

    @Test
    fun searchFindsATitle() {
        compose.clickAction(hasText("بحث"))
        compose.waitUntil(20_000) { compose.shows(hasSetTextAction()) }
        compose.typeInto(0, "Harbor")
        compose.waitForText("Harbor Lights")
        compose.waitForText("1 نتيجة")
    }
}

/** TV downloads: a movie downloaded from its page is listed on the downloads screen and plays from there. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_SCREEN)
class TvDownloadsTest {
    private val user = freshUser("download", subscriber = true)
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(NoDownloads()).around(BackendRule()).around(SignedInTv(user)).around(compose)

    @Test
    fun downloadedMovieIsListedAndPlays() {
        compose.clickAction(hasText("Movies"))
        compose.clickAction(hasContentDescription("Northern Pass"))
        compose.clickAction(hasText("تحميل للمشاهدة بدون إنترنت"))
        compose.clickAction(hasText("720p"))
        compose.waitForText("محمَّلة ✓")
        compose.clickAction(hasText("رجوع"))
        compose.clickAction(hasText(TV_HOME))
        compose.waitForText("Northern Pass")
        compose.clickAction(hasText("تشغيل"))
        compose.waitForText("تأخير وتقديم ١٠ ثوانٍ")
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
