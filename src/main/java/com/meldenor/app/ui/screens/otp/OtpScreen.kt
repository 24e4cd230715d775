/*
 * Shows the six-digit email code entry and sends a full code to the auth view model for checking.
 * The typed code lives only in this composable; the number pad appends and removes digits, and the
 * boxes draw it. The view model's auth state drives the loading label, the error line and, on
 * success, the move onward. Its resend state drives the resend link separately, so a resend can
 * run while a code is being typed.
 */
package com.meldenor.app.ui.screens.otp

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.components.BlinkingCursor
import com.meldenor.app.ui.components.Logo
import com.meldenor.app.ui.components.PrimaryButton
import com.meldenor.app.ui.components.StatusBarSpacer
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Green
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.Ink400
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Ink800
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.SpaceGrotesk
import com.meldenor.app.ui.theme.White
import com.meldenor.app.ui.viewmodel.AuthUi
import com.meldenor.app.ui.viewmodel.AuthViewModel
import com.meldenor.app.ui.viewmodel.ResendUi

/**
 * Email code screen: six boxes filled from the number pad, verified against the
 * signup challenge; a verified code goes on via [onAuthComplete].
 */
@Composable
fun OtpScreen(
    email: String,
    onBack: () -> Unit,
    onAuthComplete: () -> Unit,
    vm: AuthViewModel = viewModel(),
) {
    // rememberSaveable keeps the digits typed so far when the activity is recreated, for example
    // after rotation.
    var code by rememberSaveable { mutableStateOf("") }
    val ui by vm.state.collectAsState()
    val resend by vm.resend.collectAsState()

    // Keyed on the state value, so the effect runs again only when the state changes; reset() runs
    // after the callback so the same OtpVerified value does not fire it a second time.
    LaunchedEffect(ui) {
        if (ui is AuthUi.OtpVerified) { onAuthComplete(); vm.reset() }
    }
    // While loading, the button shows its busy label and ignores presses, and the number pad is
    // disabled.
    val loading = ui is AuthUi.Loading

    Column(Modifier.fillMaxSize().background(Ink800)) {
        StatusBarSpacer()
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
            Box(Modifier.size(40.dp).clip(CircleShape).clickable(onClick = onBack), contentAlignment = Alignment.Center) { AppIcon("back", 22.dp, White) }
            Logo(22.dp); Spacer(Modifier.size(40.dp))
        }
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 24.dp, vertical = 12.dp)) {
            Box(Modifier.size(64.dp).clip(CircleShape).background(Red500.copy(alpha = 0.14f)), contentAlignment = Alignment.Center) { AppIcon("mail", 28.dp, Red500, 2.2f) }
            Spacer(Modifier.height(18.dp))
            Text("تحقّق من بريدك", color = White, fontSize = 28.sp, fontWeight = FontWeight.W900, fontFamily = Cairo)
            Spacer(Modifier.height(6.dp))
            Text("أرسلنا رمزاً من 6 أرقام إلى $email", color = Ink100, fontSize = 13.sp, lineHeight = 21.sp, fontFamily = Cairo)
            Spacer(Modifier.height(22.dp))
            // The boxes read left to right like the code itself; the cursor blinks in the next empty box.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The loop always draws CODE_LENGTH boxes, whatever the code's length; box i
                    // shows digit i once it is typed.
                    for (i in 0 until CODE_LENGTH) {
                        // The active box is the first empty one: with "12" typed, box 2 gets the
                        // red border and the cursor; with all six typed, no box is active.
                        val active = i == code.length
                        Box(
                            Modifier.weight(1f).height(56.dp).clip(RoundedCornerShape(10.dp)).background(Ink600)
                                .border(1.dp, if (active) Red500 else Ink400, RoundedCornerShape(10.dp)),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Filled boxes show their digit, the active box shows the cursor, and
                            // later boxes stay empty.
                            if (i < code.length) Text(code[i].toString(), color = White, fontSize = 24.sp, fontWeight = FontWeight.W700, fontFamily = SpaceGrotesk)
                            else if (active) BlinkingCursor()
                        }
                    }
                }
            }
            (ui as? AuthUi.Error)?.let { Spacer(Modifier.height(10.dp)); Text(it.message, color = Red500, fontSize = 12.sp, lineHeight = 19.sp, fontFamily = Cairo) }
            Spacer(Modifier.height(20.dp))
            // The press is ignored unless the code has all six digits and no request is in flight,
            // so a short code is never sent.
            PrimaryButton(if (loading) "جارٍ…" else "تأكيد", { if (!loading && code.length == CODE_LENGTH) vm.verifyOtp(email, code) }, trailingIcon = "check")
            Spacer(Modifier.height(14.dp))
            // A resend is refused by the view model while one is in flight; its outcome replaces the link text.
            Text(
                text = when (val r = resend) {
                    ResendUi.Sending -> "جارٍ الإرسال…"
                    ResendUi.Sent -> "أرسلنا رمزاً جديداً"
                    is ResendUi.Error -> r.message
                    // Idle is the starting state, and it shows the prompt to resend the code.
                    ResendUi.Idle -> "لم يصلك الرمز؟ أعد الإرسال"
                },
                modifier = Modifier.align(Alignment.CenterHorizontally).clip(RoundedCornerShape(6.dp))
                    .clickable(enabled = resend !is ResendUi.Sending) { vm.resendOtp(email) }.padding(6.dp),
                color = when (resend) { ResendUi.Sent -> Green; ResendUi.Sending -> Ink200; else -> Red500 },
                fontSize = 13.sp, fontWeight = FontWeight.W700, fontFamily = Cairo,
            )
            Spacer(Modifier.height(18.dp))
            NumberPad(
                onDigit = { if (code.length < CODE_LENGTH) code += it },
                onDelete = { code = code.dropLast(1) },
                enabled = !loading,
            )
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Sets both the number of boxes drawn and the length needed before the code can be sent.
 */
private const val CODE_LENGTH = 6
