package com.meldenor.app.auth

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.meldenor.app.BackendRule
import com.meldenor.app.MainActivity
import com.meldenor.app.TestBackend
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

/** The rules A2 and A3 rest on, through the app: the code check and the device limit. */
@RunWith(RobolectricTestRunner::class)
class AuthRulesTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)
    private val app = AppDriver(compose)

    private fun logIn(email: String, password: String) {
        app.tap("تسجيل الدخول")
        app.type(0, email); app.type(1, password)
        app.tap("دخول")
    }

    @Test
    fun unverifiedLoginOpensTheCodeScreenAndAWrongCodeKeepsIt() {
        val email = "unverified.rule@meldenor.test"
        addUser(email, "pending-pass-2", verified = false)
        logIn(email, "pending-pass-2")
        app.waitFor("تحقّق من بريدك")
        val code = TestBackend.server.otpFor(email)!!
        code.map { if (it == '9') '0' else it + 1 }.forEach { app.tap(it.toString()) }
        app.tap("تأكيد")
        app.waitFor("The code is not correct.")
        compose.onNodeWithText("تحقّق من بريدك").assertExists()
        assertNull(app.token())
    }

    @Test
    fun deviceLimitContinueSignsTheOtherDevicesOut() {
        val email = "limit.rule@meldenor.test"
        val user = addUser(email, "limit-pass-1")
        app.waitFor("تسجيل الدخول")
        runBlocking {
            // Two other devices hold the stub's maximum of two sessions.
            listOf("device-a", "device-b").forEach { AuthRepository().login(email, "limit-pass-1", it, "Other").getOrThrow() }
            ApiClient.sessionStore().clear()
        }
        logIn(email, "limit-pass-1")
        app.tap("تسجيل الخروج منها والمتابعة هنا")
        app.signedInLeaving("نسيت كلمة المرور؟")
        val others = TestBackend.server.sessions.filter { it.userId == user.id && it.deviceId.startsWith("device-") }
        assertEquals(listOf(true, true), others.map { it.revoked })
    }
}
