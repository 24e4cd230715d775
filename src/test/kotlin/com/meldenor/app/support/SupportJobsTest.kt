/*
 * Compose UI tests of support, run in MainActivity against the test backend. SupportUiTest chains
 * BackendRule outside the compose rule, so the backend is ready before the activity starts. It
 * also opens a support row from the account tab. The chat test exercises the user's side, and the
 * agent tests sign in through the UI. The request test starts from search and from the
 * notification warning. All of them check results in the backend's supportMessages, read under a
 * lock on the server state through the top-level helpers.
 */
package com.meldenor.app.support

import android.app.Activity
import android.app.NotificationManager
import android.provider.Settings
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import backend.SupportMessage
import backend.User
import backend.fmt
import com.meldenor.app.BackendRule
import com.meldenor.app.MainActivity
import com.meldenor.app.PASSWORD
import com.meldenor.app.TestBackend
import com.meldenor.app.clickAction
import com.meldenor.app.clickText
import com.meldenor.app.freshUser
import com.meldenor.app.scrollToAndClick
import com.meldenor.app.search
import com.meldenor.app.shows
import com.meldenor.app.typeInto
import com.meldenor.app.waitFor
import com.meldenor.app.waitForText
import java.awt.image.BufferedImage
import java.io.File
import java.time.Instant
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * A getter, so the current server's state is read at each use.
 */
private val state get() = TestBackend.server.state
/**
 * Filtering under the state's lock returns a separate list, so callers can iterate it while the
 * app writes new messages.
 */
private fun messagesOf(user: User) = synchronized(state) { state.supportMessages.filter { it.userId == user.id } }
/**
 * The id is taken and nextMessageId advanced under the same lock, so a message the app sends at
 * the same time cannot receive the same id.
 */
private fun addMessage(user: User, sender: String, body: String) = synchronized(state) {
    state.supportMessages += SupportMessage(state.nextMessageId++, user.id, sender, body = body, createdAt = fmt(Instant.now()))
}

abstract class SupportUiTest(email: String?) {
    val compose = createAndroidComposeRule<MainActivity>()
    /**
     * The email is passed to BackendRule; SupportAgentTest passes null and signs in through the UI
     * instead.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule(email, PASSWORD)).around(compose)

    /** Opens the account tab and the support row, which is below the fold. */
    fun openSupportFromAccount(row: String) {
        compose.clickText("حسابي")
        compose.scrollToAndClick(row)
    }
}

/** The support chat: a user sends text and a picture to support, and the chat's poll brings the reply in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SupportChatTest : SupportUiTest(user.email) {
    /**
     * The companion is initialised when the class loads, so this user exists before the superclass
     * constructor receives user.email.
     */
    private companion object { val user = freshUser("chat") }

    @Test
    fun userSendsTextAndPictureAndSeesTheReply() {
        openSupportFromAccount("الدعم وطلب فيلم أو مسلسل")
        compose.waitForText("اطلب فيلماً أو مسلسلاً")
        compose.typeInto(0, "أريد مسلسل الاختبار")
        // The control described as "arrowLeft" sends the typed text.
        compose.onNodeWithContentDescription("arrowLeft").performClick()
        // The server's record is checked first, then the screen, so a message that was only shown
        // locally cannot pass.
        compose.waitFor { messagesOf(user).any { it.body == "أريد مسلسل الاختبار" && it.sender == "user" } }
        compose.waitForText("أريد مسلسل الاختبار")

        // The picker is the system's: its result (the picked image's Uri) goes back to the screen.
        val photo = File.createTempFile("photo", ".jpg").also { ImageIO.write(BufferedImage(2400, 1200, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        compose.onNodeWithContentDescription("plus").performClick()
        compose.runOnUiThread {
            val shadow = shadowOf(compose.activity)
            // The picker intent the screen started is answered as if the system picker returned
            // RESULT_OK with this file's Uri.
            shadow.receiveResult(shadow.peekNextStartedActivityForResult().intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
        compose.waitFor { messagesOf(user).any { it.imageUrl != null } }
        val upload = synchronized(state) { state.uploads[messagesOf(user).first { it.imageUrl != null }.imageUrl!!.substringAfterLast('/')]!! }
        // The stored upload is 1600 pixels wide, not 2400, so the app scales the picture down
        // before sending it.
        assertEquals(1600, ImageIO.read(upload.bytes.inputStream()).width)

        addMessage(user, "support", "وصل طلبك وسنضيفه قريباً")
        // The chat polls every 3 s by the main looper's clock, which moves on while this waits.
        compose.waitUntil(15_000) {
            // Each try runs the main looper forward by 100 ms of its clock, so the 15-second wait
            // covers several 3-second polls.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            compose.shows(hasText("وصل طلبك وسنضيفه قريباً"))
        }
    }
}

/**
 * The agent, signed in through the app (Account offers the inbox at once), finds a user's thread and
 * answers it, and broadcasts to subscribers.
 */
@RunWith(RobolectricTestRunner::class)
class SupportAgentTest : SupportUiTest(null) {
    private fun signInAsAgent() {
        compose.clickAction(hasText("تسجيل الدخول"))
        compose.waitForText("نسيت كلمة المرور؟")
        // Index 0 is the email field and index 1 the password field.
        compose.typeInto(0, "agent@meldenor.test"); compose.typeInto(1, "agent-pass-1")
        compose.clickAction(hasText("دخول"))
    }

    @Test
    fun agentFindsTheThreadAndReplies() {
        val asker = freshUser("asker")
        addMessage(asker, "user", "هل يوجد الموسم الثاني؟")
        signInAsAgent()
        openSupportFromAccount("صندوق الدعم")
        // The inbox's text field is filled with the asker's name, and the thread is then opened by
        // its last message.
        compose.typeInto(0, "Test asker")
        compose.clickText("هل يوجد الموسم الثاني؟")
        // The asker's email appearing shows that the thread opened is this user's.
        compose.waitForText(asker.email)
        compose.typeInto(0, "نعم، أضفناه اليوم")
        compose.onNodeWithContentDescription("arrowLeft").performClick()
        compose.waitFor { messagesOf(asker).any { it.body == "نعم، أضفناه اليوم" && it.sender == "support" } }
        // The chat's header shows the two-word name as the user has it.
        compose.onNodeWithText("Test asker").assertExists()
    }

    @Test
    fun broadcastReachesTheChosenAudienceOnly() {
        val subscriber = freshUser("subscriber", subscriber = true)
        val free = freshUser("freebie")
        signInAsAgent()
        openSupportFromAccount("صندوق الدعم")
        compose.clickText("رسالة للجميع")
        compose.clickText("المشتركون")
        // Only the text field inside the dialog is targeted, so any field on the screen behind it
        // is ignored.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("عرض خاص للمشتركين")
        compose.clickText("إرسال")
        compose.waitFor { messagesOf(subscriber).any { it.broadcast && it.body == "عرض خاص للمشتركين" } }
        // The free user has no copy of the broadcast, so the subscribers audience left them out.
        assertTrue(messagesOf(free).none { it.body == "عرض خاص للمشتركين" })
        // The broadcast ends with a toast that starts with a count of recipients.
        compose.waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("وصلت إلى") == true }
    }
}

/** Requesting a missing title: the request card under search results opens the support chat. */
@RunWith(RobolectricTestRunner::class)
class SupportRequestTest : SupportUiTest(freshUser("request").email) {
    @Test
    fun requestFromSearchOpensTheSupportChat() {
        // A query that matches no title, so the request card appears with it.
        compose.search("zzqq")
        compose.clickText("اطلب «zzqq»", substring = true)
        compose.waitForText("دعم KOVI")
        compose.waitForText("اطلب فيلماً أو مسلسلاً")
    }

    @Test
    fun chatWarnsWhenNotificationsAreOffAndOpensTheirSettings() {
        // Notifications are switched off for the app before the chat opens, so the chat shows its
        // warning with the button clicked next.
        shadowOf(compose.activity.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        openSupportFromAccount("الدعم وطلب فيلم أو مسلسل")
        compose.clickText("تفعيل")
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(compose.activity.application).nextStartedActivity.action)
    }
}
