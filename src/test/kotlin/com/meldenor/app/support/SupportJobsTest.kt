package com.meldenor.app.support

import android.app.Activity
import android.app.NotificationManager
import android.provider.Settings
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import backend.SupportMessage
import backend.fmt
import com.meldenor.app.BackendRule
import com.meldenor.app.MainActivity
import com.meldenor.app.TestBackend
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

private val state get() = TestBackend.server.state
private fun userId(email: String) = synchronized(state) { state.userByEmail(email)!!.id }
private fun messagesOf(email: String) = synchronized(state) { state.supportMessages.filter { it.userId == userId(email) } }
private fun addMessage(email: String, sender: String, body: String) = synchronized(state) {
    state.supportMessages += SupportMessage(state.nextMessageId++, userId(email), sender, body = body, createdAt = fmt(Instant.now()))
}

abstract class SupportUiTest(email: String?, password: String?) {
    val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule(email, password)).around(compose)

    /** Waits for [done]; the main looper's clock moves on meanwhile, so posted work and the chat's 3 s poll run. */
    fun wait(done: () -> Boolean) = compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); done() }
    fun await(text: String, substring: Boolean = false) = wait { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    fun tap(text: String, substring: Boolean = false) { await(text, substring); compose.onAllNodesWithText(text, substring)[0].performClick() }
    fun type(text: String) = compose.onNode(hasSetTextAction()).performTextInput(text)
    /** Opens the account tab and the support row, which is below the fold. */
    fun openSupportFromAccount(row: String) {
        tap("حسابي")
        wait { runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(row)) }.isSuccess }
        tap(row)
    }
    fun backendHas(test: () -> Boolean) = wait { synchronized(state) { test() } }
}

/** F1: a user sends text and a picture to support, and the poll brings the reply in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SupportChatTest : SupportUiTest(supportTestUser("chat"), "pass-chat") {
    private val email = "chat@support.test"

    @Test
    fun userSendsTextAndPictureAndSeesTheReply() {
        openSupportFromAccount("الدعم وطلب فيلم أو مسلسل")
        await("اطلب فيلماً أو مسلسلاً")
        type("أريد مسلسل الاختبار")
        compose.onNodeWithContentDescription("arrowLeft").performClick()
        backendHas { messagesOf(email).any { it.body == "أريد مسلسل الاختبار" && it.sender == "user" } }
        await("أريد مسلسل الاختبار")

        // The picker is the system's: its result (the picked image's Uri) goes back to the screen.
        val photo = File.createTempFile("photo", ".jpg").also { ImageIO.write(BufferedImage(2400, 1200, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        compose.onNodeWithContentDescription("plus").performClick()
        compose.runOnUiThread {
            val shadow = shadowOf(compose.activity)
            shadow.receiveResult(shadow.peekNextStartedActivityForResult().intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
        backendHas { messagesOf(email).any { it.imageUrl != null } }
        val upload = synchronized(state) { state.uploads[messagesOf(email).first { it.imageUrl != null }.imageUrl!!.substringAfterLast('/')]!! }
        assertEquals(1600, ImageIO.read(upload.bytes.inputStream()).width)

        addMessage(email, "support", "وصل طلبك وسنضيفه قريباً")
        await("وصل طلبك وسنضيفه قريباً")
    }
}

/**
 * F2: the agent, signed in through the app (Account offers the inbox at once), finds a user's thread
 * and answers it, and broadcasts to subscribers.
 */
@RunWith(RobolectricTestRunner::class)
class SupportAgentTest : SupportUiTest(null, null) {
    private fun signInAsAgent() {
        tap("تسجيل الدخول")
        await("نسيت كلمة المرور؟")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("agent@meldenor.test")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("agent-pass-1")
        compose.onNode(hasText("دخول") and hasClickAction()).performScrollTo().performClick()
    }

    @Test
    fun agentFindsTheThreadAndReplies() {
        val email = supportTestUser("asker")
        addMessage(email, "user", "هل يوجد الموسم الثاني؟")
        signInAsAgent()
        openSupportFromAccount("صندوق الدعم")
        type("Test asker")
        tap("هل يوجد الموسم الثاني؟")
        await("asker@support.test")
        type("نعم، أضفناه اليوم")
        compose.onNodeWithContentDescription("arrowLeft").performClick()
        backendHas { messagesOf(email).any { it.body == "نعم، أضفناه اليوم" && it.sender == "support" } }
        // The chat's header shows the two-word name as the user has it.
        compose.onNodeWithText("Test asker").assertExists()
    }

    @Test
    fun broadcastReachesTheChosenAudienceOnly() {
        val subscriber = supportTestUser("subscriber", subscriber = true)
        val free = supportTestUser("freebie")
        signInAsAgent()
        openSupportFromAccount("صندوق الدعم")
        tap("رسالة للجميع")
        tap("المشتركون")
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("عرض خاص للمشتركين")
        tap("إرسال")
        backendHas { messagesOf(subscriber).any { it.broadcast && it.body == "عرض خاص للمشتركين" } }
        assertTrue(messagesOf(free).none { it.body == "عرض خاص للمشتركين" })
        wait { ShadowToast.getTextOfLatestToast()?.startsWith("وصلت إلى") == true }
    }
}

/** B5: the request card under search results opens the support chat. */
@RunWith(RobolectricTestRunner::class)
class SupportRequestTest : SupportUiTest(supportTestUser("request"), "pass-request") {
    @Test
    fun requestFromSearchOpensTheSupportChat() {
        tap("بحث")
        await("ابحث عن مسلسل، فيلم، نوع...")
        type("zzqq")
        tap("اطلب «zzqq»", substring = true)
        await("دعم KOVI")
        await("اطلب فيلماً أو مسلسلاً")
    }

    @Test
    fun chatWarnsWhenNotificationsAreOffAndOpensTheirSettings() {
        shadowOf(compose.activity.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        openSupportFromAccount("الدعم وطلب فيلم أو مسلسل")
        tap("تفعيل")
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(compose.activity.application).nextStartedActivity.action)
    }
}
