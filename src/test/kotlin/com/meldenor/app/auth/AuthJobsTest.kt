package com.meldenor.app.auth

import android.credentials.CredentialManager
import android.credentials.GetCredentialException
import android.credentials.ICredentialManager
import android.credentials.IGetCredentialCallback
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import backend.User
import com.meldenor.app.BackendRule
import com.meldenor.app.MainActivity
import com.meldenor.app.TestBackend
import com.meldenor.app.data.api.ApiClient
import kotlinx.coroutines.runBlocking
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

/** Adds a verified user to the stub backend, for a test of its own. */
internal fun addUser(email: String, password: String, verified: Boolean = true): User = TestBackend.server.state.let { s ->
    synchronized(s) { User(s.nextUserId++, email, "Test", password, verified).also { s.users += it } }
}

/** Steps through the app as a user does: wait for a text, tap it, type into the n-th field. */
internal class AppDriver(private val compose: AndroidComposeTestRule<*, *>) {
    fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    fun gone(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
    fun tap(text: String) {
        waitFor(text)
        // Off-screen parts of the tall forms are scrolled into view first.
        compose.onNode(hasText(text) and hasClickAction()).apply { runCatching { performScrollTo() } }.performClick()
    }
    /** The labels are separate texts, so fields are found by their order on the screen. */
    fun type(field: Int, value: String) = compose.onAllNodes(hasSetTextAction())[field].performTextInput(value)
    fun token() = runBlocking { ApiClient.sessionStore().getAccessToken() }
    /** The app left the screen showing [text] and holds a session (saved before it leaves). */
    fun signedInLeaving(text: String) { gone(text); assertNotNull(token()) }
}

/** Jobs A1–A5 through the app, from the Welcome screen, against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class AuthJobsTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)
    private val app = AppDriver(compose)

    @Test
    fun welcomeButtonsOpenSignupAndLogin() {
        app.tap("ابدأ الآن")
        app.waitFor("إنشاء الحساب")
        compose.onNode(hasContentDescription("back") and hasClickAction()).performClick()
        app.tap("تسجيل الدخول")
        app.waitFor("نسيت كلمة المرور؟")
    }

    @Test
    fun signupThenOtpSavesTheSession() {
        val email = "new.signup@meldenor.test"
        app.tap("ابدأ الآن")
        app.type(0, "Sara"); app.type(1, email); app.type(2, "sara-pass-1")
        app.tap("إنشاء الحساب")
        app.waitFor("تحقّق من بريدك")
        val code = TestBackend.server.otpFor(email)!!
        code.forEach { app.tap(it.toString()) }
        // The boxes (digits that are not number-pad keys) read left to right like the code.
        val boxes = compose.onAllNodes(SemanticsMatcher("a code box") {
            it.config.getOrNull(SemanticsProperties.Text)?.singleOrNull()?.text?.singleOrNull()?.isDigit() == true &&
                SemanticsActions.OnClick !in it.config
        }).fetchSemanticsNodes()
        assertEquals(code, boxes.sortedBy { it.boundsInRoot.left }.joinToString("") { it.config[SemanticsProperties.Text].single().text })
        app.tap("تأكيد")
        app.signedInLeaving("تحقّق من بريدك")
    }

    @Test
    fun loginSavesTheSession() {
        addUser("login.a3@meldenor.test", "login-pass-3")
        app.tap("تسجيل الدخول")
        app.type(0, "login.a3@meldenor.test"); app.type(1, "login-pass-3")
        app.tap("دخول")
        app.signedInLeaving("نسيت كلمة المرور؟")
    }

    /**
     * The device's credential service answers "no credential", as on a device without a Google
     * account (Robolectric's own service never answers).
     */
    private fun noAccountOnTheDevice() {
        val service = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ICredentialManager::class.java)) { _, method, args ->
            if (method.name == "executeGetCredential") (args[1] as IGetCredentialCallback).onError(GetCredentialException.TYPE_NO_CREDENTIAL, null)
            null
        }
        ReflectionHelpers.setField(compose.activity.getSystemService(CredentialManager::class.java), "mService", service)
    }

    @Test
    fun googleWithoutAnAccountOnTheDeviceShowsTheMessage() {
        app.tap("تسجيل الدخول")
        // The client id arrives from version.php at app start.
        compose.waitUntil(10_000) { GoogleAuth.available }
        assertEquals("stub-client-id.apps.googleusercontent.com", GoogleAuth.clientId)
        noAccountOnTheDevice()
        app.tap("المتابعة بحساب Google")
        app.waitFor("تعذّر الدخول بحساب Google.")
    }

    @Test
    fun resetPasswordReturnsToLoginWithTheEmail() {
        val email = "reset.a5@meldenor.test"
        val user = addUser(email, "old-pass-5")
        app.tap("تسجيل الدخول")
        app.type(0, email)
        app.tap("نسيت كلمة المرور؟")
        app.tap("أرسل الرمز")
        app.waitFor("أدخل الرمز")
        app.type(0, TestBackend.server.resetCodeFor(email)!!); app.type(1, "new-pass-5")
        app.tap("تغيير كلمة المرور")
        app.waitFor("تم تغيير كلمة المرور — سجّل الدخول بها الآن.")
        compose.onAllNodes(hasSetTextAction())[0].assert(hasText(email))
        assertEquals("new-pass-5", user.password)
    }
}
