/*
 * Robolectric checks of the account screens, each test driving MainActivity as a new stub-backend
 * user. Most tests set up backend state directly under its lock, act through the UI, then wait
 * until the backend's state shows the effect, because requests finish on other threads. A few call
 * the API directly through api() to act as another device. Two tests read the intents the activity
 * started through Robolectric's shadows.
 */
package com.meldenor.app.account

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.meldenor.app.BackendRule
import com.meldenor.app.MainActivity
import com.meldenor.app.PASSWORD
import com.meldenor.app.TestBackend
import com.meldenor.app.api
import com.meldenor.app.clickText
import com.meldenor.app.freshUser
import com.meldenor.app.scrollTo
import com.meldenor.app.waitForText
import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.data.api.dto.HomeResponse
import com.meldenor.app.data.local.HomeCache
import com.meldenor.app.notifications.PushRegistrar
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The account jobs through the app, each for its own user of the stub backend: the profile and its
 * stats, the avatar, signing another device out, approving a TV code, signing out, the watchlist, the
 * notifications and a plan request.
 */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private val user = freshUser("jobs")
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * BackendRule is the outer rule, so it runs before the compose rule launches the activity.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule(user.email, PASSWORD)).around(compose)
    /**
     * A getter, so it reads the server's current state object each time it is used.
     */
    private val state get() = TestBackend.server.state

    /**
     * Opens the account tab and waits for the user's email, which shows that the account screen
     * has loaded.
     */
    private fun openAccount() {
        compose.clickText("حسابي")
        compose.waitForText(user.email)
    }

    @Test
    fun accountShowsEmailAndStats() {
        // Puts the first two seeded titles into the user's list before the screen opens, so the
        // stats count two.
        synchronized(state) { state.watchlist[user.id] = state.titles.take(2).map { it.id }.toMutableList() }
        openAccount()
        compose.onNodeWithText("في قائمتي").assertExists()
        compose.onNodeWithText("٢ مسلسل").assertExists()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pickedAvatarIsUploadedAndShown() {
        // Writes a 1200x800 PNG into the cache directory for the picker's result to point at.
        val picked = File(compose.activity.cacheDir, "picked.png")
        ImageIO.write(BufferedImage(1200, 800, BufferedImage.TYPE_INT_RGB), "png", picked)
        openAccount()
        // The name is "Test jobs", so tapping "T", the letter shown in place of an avatar, opens
        // the picker.
        compose.onNodeWithText("T").performClick()
        val activity = shadowOf(compose.activity)
        // The picker is started for a result; the test answers that request with RESULT_OK and the
        // file's URI.
        val request = activity.nextStartedActivityForResult
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        compose.waitUntil(10_000) {
            compose.onAllNodesWithContentDescription("الصورة الشخصية").fetchSemanticsNodes().isNotEmpty()
        }
        // The upload must have reached the backend, which then holds an avatar for this user's id.
        assertNotNull(synchronized(state) { state.avatars[user.id] })
    }

    @Test
    fun anotherDeviceIsSignedOut() {
        // Signs the same user in from a second device id through the API, so the account screen
        // lists that device.
        api("api/auth/login.php", """{"email":"${user.email}","password":"$PASSWORD","device_id":"tv-revoke","device_name":"Living room TV"}""")
        openAccount()
        compose.scrollTo("Living room TV")
        compose.onNodeWithText("إنهاء الجلسة").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Living room TV").fetchSemanticsNodes().isEmpty() }
        // Once the device row is gone, the backend's session for that device id must be marked
        // revoked.
        assertTrue(synchronized(state) { state.sessions.single { it.userId == user.id && it.deviceId == "tv-revoke" }.revoked })
    }

    @Test
    fun tvCodeIsApprovedAndTheTvGetsASession() {
        // Starts a TV pairing as that device; the code in the response is what the user types into
        // the app.
        val code = api("api/auth/pair_start.php", """{"device_id":"tv-pair","device_name":"Bedroom TV"}""")["code"]!!.jsonPrimitive.content
        openAccount()
        // Kept as a lambda so the same steps can run twice, before and after the user becomes a
        // subscriber.
        val approve = {
            compose.scrollTo("تسجيل الدخول بالـ QR")
            compose.onNodeWithText("تسجيل الدخول بالـ QR").performClick()
            compose.onNode(hasSetTextAction()).performTextInput(code)
            compose.onNodeWithText("تأكيد").performClick()
        }
        // A free user is refused: the row tells why and the subscribe dialog offers the plans.
        approve()
        compose.waitForText("هذه الميزة للمشتركين")
        compose.onNodeWithText("ليس الآن").performClick()
        compose.waitForText("الدخول على التلفاز والكمبيوتر للمشتركين.")
        // Changes the same User object the backend holds, under its lock, so the user becomes a
        // subscriber without any request.
        synchronized(state) { user.subscriptionTier = "premium"; user.subscriptionExpiresAt = "2099-12-31 23:59:59" }
        approve()
        compose.waitForText("تم تسجيل الدخول على Bedroom TV ✓")
        // Polling with the approved code and the same device id returns the TV's tokens.
        val tokens = api("api/auth/pair_poll.php", """{"code":"$code","device_id":"tv-pair"}""")
        assertTrue(tokens["access_token"]!!.jsonPrimitive.content.isNotBlank())
    }

    @Test
    fun logoutClearsEverythingAndReturnsToWelcome() {
        val context = compose.activity
        // The token is unique to this user, so the checks below find only this test's token.
        val token = "push-${user.id}"
        PushRegistrar.remember(context, token)
        // Sends the token to the backend and writes a home cache file, so logging out has both to
        // clear.
        runBlocking { PushRegistrar.sendIfPossible(context); HomeCache.write(user.id, HomeResponse()) }
        val cache = File(context.filesDir, "home_cache_${user.id}.json")
        // Both must exist before logout; otherwise the checks after it would pass with nothing
        // having been cleared.
        assertTrue(cache.exists() && synchronized(state) { state.pushTokens.any { it.token == token } })
        openAccount()
        compose.scrollTo("تسجيل الخروج")
        compose.onNodeWithText("تسجيل الخروج").performClick()
        compose.waitForText("ابدأ الآن")
        // After logout the token is gone from the backend, every session of the user is revoked,
        // no access token is stored and the cache file is deleted.
        assertFalse(synchronized(state) { state.pushTokens.any { it.token == token } })
        assertTrue(synchronized(state) { state.sessions.filter { it.userId == user.id }.all { it.revoked } })
        assertNull(runBlocking { ApiClient.sessionStore().getAccessToken() })
        assertFalse(cache.exists())
    }

    @Test
    fun removedTitleLeavesTheWatchlist() {
        // Two seeded titles, read without the lock; only the second is removed.
        val (kept, removed) = state.titles.take(2)
        synchronized(state) { state.watchlist[user.id] = mutableListOf(kept.id, removed.id) }
        compose.waitForText("قائمتي")
        compose.onNodeWithText("قائمتي").performClick()
        compose.waitForText(removed.titleAr)
        // The click goes to the clickable node inside the removed title's row.
        compose.onNode(hasClickAction() and hasAnyAncestor(hasText(removed.titleAr))).performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText(removed.titleAr).fetchSemanticsNodes().isEmpty() }
        // The backend's list must end up holding only the kept id.
        compose.waitUntil(10_000) { synchronized(state) { state.watchlist[user.id] == listOf(kept.id) } }
        compose.onNodeWithText(kept.titleAr).assertExists()
    }

    @Test
    fun notificationsAreListedAndMarkedRead() {
        // The newest notification with no user id, which the screen is expected to list.
        val note = state.notifications.filter { it.userId == null }.maxBy { it.id }
        openAccount()
        compose.scrollTo("الإشعارات")
        compose.onNodeWithText("الإشعارات").performClick()
        compose.waitForText(note.title)
        // Opening the list must mark every notification with no user id as read by this user.
        compose.waitUntil(10_000) { synchronized(state) { state.notifications.filter { it.userId == null }.all { user.id in it.readBy } } }
    }

    @Test
    fun monthlyRequestOpensWhatsAppAndStaysPending() {
        openAccount()
        compose.scrollTo("الباقة الحالية")
        compose.onNodeWithText("الباقة الحالية").performClick()
        compose.waitForText("شهري")
        compose.onNodeWithText("شهري").performClick()
        // The payment button's text starts with a fixed prefix, so it is matched by substring and
        // scrolled into view before the click.
        compose.onNode(hasText("الدفع — ", substring = true)).performScrollTo().performClick()
        compose.onNodeWithText("تواصل عبر واتساب").performClick()
        compose.waitForText("طلبك قيد المراجعة — سيُفعَّل حسابك بعد تأكيد الدفع.")
        // The chat link opens with a VIEW intent, which is caught on the application's shadow.
        val opened = shadowOf(compose.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertTrue(opened.dataString!!.startsWith("https://wa.me/15550100000?text="))
        // This user's latest request must record monthly billing, the chat method and a pending
        // status.
        val request = synchronized(state) { state.paymentRequests.last { it.userId == user.id } }
        assertEquals(listOf("monthly", "whatsapp", "pending"), listOf(request.billing, request.method, request.status))
    }
}
