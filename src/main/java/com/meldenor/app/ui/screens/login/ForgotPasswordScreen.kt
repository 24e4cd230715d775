/*
 * Runs a two-step password reset. Step one takes an email and calls vm.forgotPassword; when the
 * view model's state becomes ResetCodeSent, the screen moves to step two, where the user enters
 * the code and a new password for vm.resetPassword. All local fields are rememberSaveable, so the
 * current step, the inputs and the countdown survive recreation. The observed AuthUi state drives
 * every transition, and each handled outcome is followed by vm.reset(). A seconds counter in wait
 * blocks the resend link for RESEND_AFTER_SEC after each code is sent.
 */
package com.meldenor.app.ui.screens.login

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.components.AppTextField
import com.meldenor.app.ui.components.Logo
import com.meldenor.app.ui.components.PasswordField
import com.meldenor.app.ui.components.PrimaryButton
import com.meldenor.app.ui.components.StatusBarSpacer
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Ink800
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.White
import com.meldenor.app.ui.viewmodel.AuthUi
import com.meldenor.app.ui.viewmodel.AuthViewModel

import kotlinx.coroutines.delay

// ============================================================
// شاشة نسيت كلمة المرور — جزءان (الإيميل ← الرمز+كلمة جديدة) + عداد إعادة الإرسال.
// ============================================================
@Composable fun ForgotPasswordScreen(initialEmail: String, onBack: () -> Unit, onDone: (String) -> Unit, vm: AuthViewModel = viewModel()) {
    // Prefilled from initialEmail, and kept while the user goes back and forth between steps.
    var email    by rememberSaveable { mutableStateOf(initialEmail) }
    // When set, this holds the address taken from the ResetCodeSent event, not the typed field.
    // Step two and the resend link use it.
    var sentTo   by rememberSaveable { mutableStateOf<String?>(null) }   // null = الجزء 1
    var code     by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    // Holds the seconds left before a resend is allowed. At 0 the link is enabled.
    var wait     by rememberSaveable { mutableIntStateOf(0) }

    val ui by vm.state.collectAsState()
    // Keyed on ui, so it runs again whenever the state value changes. ResetCodeSent switches to
    // step two and restarts the countdown. PasswordReset hands onDone the address the code went
    // to, or the trimmed email if none was recorded.
    LaunchedEffect(ui) {
        when (val s = ui) {
            is AuthUi.ResetCodeSent -> { sentTo = s.email; wait = RESEND_AFTER_SEC; vm.reset() }
            is AuthUi.PasswordReset -> { onDone(sentTo ?: email.trim()); vm.reset() }
            else -> {}
        }
    }
    // Each decrement changes the key and relaunches this effect, so the counter ticks down one per
    // second. For example, it goes 60, 59, and so on to 0 in about a minute, then stops because 0
    // launches no delay.
    LaunchedEffect(wait) { if (wait > 0) { delay(1000); wait -= 1 } }
    // Loading disables both action buttons and the resend link through the guards below.
    val loading = ui is AuthUi.Loading

    Column(Modifier.fillMaxSize().background(Ink800)) {
        StatusBarSpacer()
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
            // In step two, back clears code and password and returns to step one, keeping the
            // email. Only in step one does it leave the screen via onBack.
            Box(Modifier.size(40.dp).clip(CircleShape).clickable { if (sentTo != null) { sentTo = null; code = ""; password = "" } else onBack() }, contentAlignment = Alignment.Center) { AppIcon("back", size = 22.dp, color = White) }
            // The empty 40dp spacer mirrors the back button, so SpaceBetween keeps the logo
            // centred.
            Logo(size = 22.dp); Spacer(Modifier.size(40.dp))
        }
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).imePadding().padding(horizontal = 24.dp, vertical = 12.dp)) {
            Box(Modifier.size(64.dp).clip(CircleShape).background(Red500.copy(alpha = 0.14f)), contentAlignment = Alignment.Center) { AppIcon(if (sentTo == null) "lock" else "mail", size = 28.dp, color = Red500, strokeWidth = 2.2f) }
            Spacer(Modifier.height(18.dp))

            // The value is copied to a local val because the delegated var sentTo cannot be
            // smart-cast to non-null.
            val to = sentTo
            if (to == null) {
                Text("نسيت كلمة المرور؟", color = White, fontSize = 28.sp, fontWeight = FontWeight.W900, fontFamily = Cairo)
                Spacer(Modifier.height(6.dp))
                Text("اكتب بريدك ونرسل لك رمزاً تعيّن به كلمة مرور جديدة.", color = Ink100, fontSize = 13.sp, lineHeight = 21.sp, fontFamily = Cairo)
                Spacer(Modifier.height(22.dp))
                AppTextField("البريد الإلكتروني", email, { email = it }, leadingIcon = "mail", keyboardType = KeyboardType.Email)
                Spacer(Modifier.height(22.dp))
                // Clicks are ignored while loading. The email is passed as typed, untrimmed.
                PrimaryButton(if (loading) "جارٍ الإرسال…" else "أرسل الرمز", { if (!loading) vm.forgotPassword(email) }, trailingIcon = "arrowLeft")
            } else {
                Text("أدخل الرمز", color = White, fontSize = 28.sp, fontWeight = FontWeight.W900, fontFamily = Cairo)
                Spacer(Modifier.height(6.dp))
                Text("أرسلنا رمزاً من 6 أرقام إلى ${to} — اكتبه مع كلمة المرور الجديدة.", color = Ink100, fontSize = 13.sp, lineHeight = 21.sp, fontFamily = Cairo)
                Spacer(Modifier.height(10.dp))
                Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(Ink600).padding(horizontal = 12.dp, vertical = 9.dp), verticalAlignment = Alignment.CenterVertically) {
                    AppIcon("info", size = 14.dp, color = Ink100, strokeWidth = 2.2f); Spacer(Modifier.size(8.dp))
                    Text("لم تجده؟ ابحث في «الرسائل غير المرغوب فيها» (Spam).", color = Ink100, fontSize = 12.sp, fontFamily = Cairo)
                }
                Spacer(Modifier.height(18.dp))
                // Keeps only digits, capped at six. For example, "12a3-4567" becomes "123456".
                AppTextField("رمز التحقق", code, { code = it.filter(Char::isDigit).take(6) }, leadingIcon = "shield", keyboardType = KeyboardType.Number)
                Spacer(Modifier.height(12.dp))
                PasswordField("كلمة المرور الجديدة", password, { password = it })
                Spacer(Modifier.height(6.dp))
                // This is a hint only. Password length is not checked on this screen.
                Text("٦ أحرف على الأقل", color = Ink200, fontSize = 11.sp, fontFamily = Cairo)
                Spacer(Modifier.height(20.dp))
                // Sends the address from sentTo, not the editable email field.
                PrimaryButton(if (loading) "جارٍ…" else "تغيير كلمة المرور", { if (!loading) vm.resetPassword(to, code, password) }, trailingIcon = "check")
                // The resend link below is enabled only when wait is 0 and nothing is loading. It
                // resends to the same address, and a new ResetCodeSent restarts the 60-second
                // countdown.
                Spacer(Modifier.height(14.dp))
                // إعادة إرسال مع عداد
                Text(
                    text = if (wait > 0) "أعد الإرسال بعد $wait ث" else "لم يصلك الرمز؟ أعد الإرسال",
                    modifier = Modifier.align(Alignment.CenterHorizontally).clip(RoundedCornerShape(6.dp))
                        .clickable(enabled = wait == 0 && !loading) { vm.forgotPassword(to) }.padding(6.dp),
                    color = if (wait > 0) Ink200 else Red500, fontSize = 13.sp, fontWeight = FontWeight.W700, fontFamily = Cairo,
                )
            }
            (ui as? AuthUi.Error)?.let { Spacer(Modifier.height(10.dp)); Text(it.message, color = Red500, fontSize = 12.sp, lineHeight = 19.sp, fontFamily = Cairo) }
            // Any Error state message is shown above this spacer, under whichever step is active.
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Given in seconds, because the countdown effect subtracts one per 1000 ms delay.
 */
private const val RESEND_AFTER_SEC = 60
