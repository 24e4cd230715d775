/*
 * Checks two sign-in rules through the running app. An unverified account is sent to the code
 * screen, and a wrong code keeps it there with no session. At the device limit, choosing to
 * continue revokes the other sessions. The backend rule runs before the activity starts, and logIn
 * drives the login form with the shared password.
 */
package com.meldenor.app.auth

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasText
import com.meldenor.app.BackendRule
import com.meldenor.app.MainActivity
import com.meldenor.app.PASSWORD
import com.meldenor.app.TestBackend
import com.meldenor.app.clickAction
import com.meldenor.app.freshUser
import com.meldenor.app.typeInto
import com.meldenor.app.waitForText
import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.data.repository.AuthRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules sign-up and sign-in rest on, through the app: the code check and the device limit. */
@RunWith(RobolectricTestRunner::class)
class AuthRulesTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    /**
     * Opens the login screen from Welcome and submits the email with the shared test password.
     */
    private fun logIn(email: String) {
        compose.clickAction(hasText("تسجيل الدخول"))
        compose.typeInto(0, email); compose.typeInto(1, PASSWORD)
        compose.clickAction(hasText("دخول"))
    }

    @Test
    fun unverifiedLoginOpensTheCodeScreenAndAWrongCodeKeepsIt() {
        // An account that has not confirmed its email, so logging in leads to the code screen
        // instead of a session.
        val email = freshUser("unverified", verified = false).email
        logIn(email)
        compose.waitForText("تحقّق من بريدك")
        val code = TestBackend.server.otpFor(email)!!
        // Moves each digit up by one and wraps 9 to 0, for example 3905 to 4016, so every digit
        // differs from the real code.
        code.map { if (it == '9') '0' else it + 1 }.forEach { compose.clickAction(hasText(it.toString())) }
        compose.clickAction(hasText("تأكيد"))
        compose.waitForText("The code is not correct.")
        compose.onNodeWithText("تحقّق من بريدك").assertExists()
        // A wrong code must not save any access token.
        assertNull(runBlocking { ApiClient.sessionStore().getAccessToken() })
    }

    @Test
    fun deviceLimitContinueSignsTheOtherDevicesOut() {
        val user = freshUser("limit")
        // Waits for the Welcome screen so the app has started before the repository calls below.
        compose.waitForText("تسجيل الدخول")
        runBlocking {
            // Two other devices hold the stub's maximum of two sessions.
            listOf("device-a", "device-b").forEach { AuthRepository().login(user.email, PASSWORD, it, "Other").getOrThrow() }
            // Clears the token these logins saved, so the app's own login starts signed out and
            // meets the limit.
            ApiClient.sessionStore().clear()
        }
        logIn(user.email)
        // Chooses to sign the other devices out and continue on this one.
        compose.clickAction(hasText("تسجيل الخروج منها والمتابعة هنا"))
        compose.signedInLeaving("نسيت كلمة المرور؟")
        val others = TestBackend.server.sessions.filter { it.userId == user.id && it.deviceId.startsWith("device-") }
        // Exactly the two earlier sessions, and both are revoked.
        assertEquals(listOf(true, true), others.map { it.revoked })
    }
}
