/*
 * Drives the app's sign-up and sign-in screens with Compose test actions, from the Welcome screen,
 * against the stub backend. In each test the backend rule is set up first and the activity is
 * launched inside it. Tests read the codes that were "emailed" straight from the stub server and
 * type them in. A shared helper, signedInLeaving, checks that a flow ends with a saved access
 * token. Google sign-in swaps in a proxy credential service so that the system answers with no
 * credential.
 */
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
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import com.meldenor.app.AppRule
import com.meldenor.app.BackendRule
import com.meldenor.app.MainActivity
import com.meldenor.app.PASSWORD
import com.meldenor.app.TestBackend
import com.meldenor.app.clickAction
import com.meldenor.app.freshUser
import com.meldenor.app.shows
import com.meldenor.app.typeInto
import com.meldenor.app.waitForText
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

/** The app left the screen showing [text] and holds a session (saved before it leaves). */
internal fun AppRule.signedInLeaving(text: String) {
    // Waits up to 15 s for the screen to go away, then asserts a token, so a flow that never
    // leaves the screen fails the wait first.
    waitUntil(15_000) { !shows(hasText(text)) }
    assertNotNull(runBlocking { ApiClient.sessionStore().getAccessToken() })
}

/**
 * Signing up and in through the app, from the Welcome screen, against the stub backend: the welcome
 * choice, sign-up with its emailed code, sign-in, Google sign-in and a password reset.
 */
@RunWith(RobolectricTestRunner::class)
class AuthJobsTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * The backend rule is the outer rule, so the stub is running before the activity starts and
     * makes its start-up calls.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    @Test
    fun welcomeButtonsOpenSignupAndLogin() {
        compose.clickAction(hasText("ابدأ الآن"))
        compose.waitForText("إنشاء الحساب")
        // The back control is matched by its description plus a click action, so only the
        // clickable node is matched.
        compose.onNode(hasContentDescription("back") and hasClickAction()).performClick()
        compose.clickAction(hasText("تسجيل الدخول"))
        compose.waitForText("نسيت كلمة المرور؟")
    }

    @Test
    fun signupThenOtpSavesTheSession() {
        // A fixed email that is not created with freshUser, so sign-up registers it for the first
        // time.
        val email = "new.signup@meldenor.test"
        compose.clickAction(hasText("ابدأ الآن"))
        // Field indexes follow the order of the editable fields on the sign-up form.
        compose.typeInto(0, "Sara"); compose.typeInto(1, email); compose.typeInto(2, "sara-pass-1")
        compose.clickAction(hasText("إنشاء الحساب"))
        compose.waitForText("تحقّق من بريدك")
        // The stub records the code it would have emailed; the !! fails the test if no code was
        // issued.
        val code = TestBackend.server.otpFor(email)!!
        // Each digit is entered by tapping the number-pad key that carries that digit.
        code.forEach { compose.clickAction(hasText(it.toString())) }
        // The boxes (digits that are not number-pad keys) read left to right like the code.
        val boxes = compose.onAllNodes(SemanticsMatcher("a code box") {
            // A code box shows exactly one text, and that text is a single digit; number-pad keys
            // show the same digits but carry a click action, so they are excluded.
            it.config.getOrNull(SemanticsProperties.Text)?.singleOrNull()?.text?.singleOrNull()?.isDigit() == true &&
                SemanticsActions.OnClick !in it.config
        }).fetchSemanticsNodes()
        // Sorted by left edge, the boxes must spell the exact code, which also checks that their
        // order matches the digits typed.
        assertEquals(code, boxes.sortedBy { it.boundsInRoot.left }.joinToString("") { it.config[SemanticsProperties.Text].single().text })
        compose.clickAction(hasText("تأكيد"))
        // Confirming must leave the code screen with a session saved.
        compose.signedInLeaving("تحقّق من بريدك")
    }

    @Test
    fun loginSavesTheSession() {
        val user = freshUser("login")
        compose.clickAction(hasText("تسجيل الدخول"))
        compose.typeInto(0, user.email); compose.typeInto(1, PASSWORD)
        compose.clickAction(hasText("دخول"))
        compose.signedInLeaving("نسيت كلمة المرور؟")
    }

    /**
     * The device's credential service answers "no credential", as on a device without a Google
     * account (Robolectric's own service never answers).
     */
    private fun noAccountOnTheDevice() {
        // A dynamic proxy implements the credential service's binder interface; every call returns
        // null, so the proxy answers only the get-credential call.
        val service = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ICredentialManager::class.java)) { _, method, args ->
            if (method.name == "executeGetCredential") (args[1] as IGetCredentialCallback).onError(GetCredentialException.TYPE_NO_CREDENTIAL, null)
            null
        }
        // Swaps the private service inside the activity's CredentialManager, so the app's request
        // reaches the proxy.
        ReflectionHelpers.setField(compose.activity.getSystemService(CredentialManager::class.java), "mService", service)
    }

    @Test
    fun googleWithoutAnAccountOnTheDeviceShowsTheMessage() {
        compose.clickAction(hasText("تسجيل الدخول"))
        // The client id arrives from version.php at app start.
        compose.waitUntil(10_000) { GoogleAuth.available }
        assertEquals("stub-client-id.apps.googleusercontent.com", GoogleAuth.clientId)
        // Installed after the activity exists and before the tap, so the sign-in request meets the
        // proxy.
        noAccountOnTheDevice()
        compose.clickAction(hasText("المتابعة بحساب Google"))
        compose.waitForText("تعذّر الدخول بحساب Google.")
    }

    @Test
    fun resetPasswordReturnsToLoginWithTheEmail() {
        val user = freshUser("reset")
        compose.clickAction(hasText("تسجيل الدخول"))
        compose.typeInto(0, user.email)
        compose.clickAction(hasText("نسيت كلمة المرور؟"))
        compose.clickAction(hasText("أرسل الرمز"))
        compose.waitForText("أدخل الرمز")
        // The reset code comes from the stub's record, and the second field takes the new
        // password.
        compose.typeInto(0, TestBackend.server.resetCodeFor(user.email)!!); compose.typeInto(1, "new-pass-5")
        compose.clickAction(hasText("تغيير كلمة المرور"))
        compose.waitForText("تم تغيير كلمة المرور — سجّل الدخول بها الآن.")
        // The first editable field on the login screen is filled with the email used for the
        // reset.
        compose.onAllNodes(hasSetTextAction())[0].assert(hasText(user.email))
        // Passes only if the reset stored the typed password on the user's record.
        assertEquals("new-pass-5", user.password)
    }
}
