/*
 * Renders the sign-in form and drives it from the state flow of AuthViewModel. The typed email and
 * password live in saveable local state; the primary button and the Google button call vm.login
 * and vm.googleSignIn, and the screen redraws from each AuthUi value that vm.state emits.
 * LoginSuccess and NeedsVerification are passed to the navigation callbacks inside an effect,
 * followed by vm.reset(). DeviceLimit shows a dialog over the form, while Loading and Error only
 * change the button label, whether the Google button is enabled, and an error line.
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.components.AppTextField
import com.meldenor.app.ui.components.DeviceLimitDialog
import com.meldenor.app.ui.components.GoogleButton
import com.meldenor.app.ui.components.Logo
import com.meldenor.app.ui.components.OrDivider
import com.meldenor.app.ui.components.PasswordField
import com.meldenor.app.ui.components.PrimaryButton
import com.meldenor.app.ui.components.StatusBarSpacer
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Green
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink800
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.White
import com.meldenor.app.ui.viewmodel.AuthUi
import com.meldenor.app.ui.viewmodel.AuthViewModel

/**
 * Login screen: email/password or Google sign-in. A verified login goes on via
 * [onLoggedIn]; an unverified account goes to the email code via [onNeedsCode].
 */
@Composable
fun LoginScreen(
    onBack: () -> Unit,
    onPhoneAuth: () -> Unit,
    onLoggedIn: () -> Unit,
    onGoSignup: () -> Unit,
    onNeedsCode: (String) -> Unit = {},
    onForgotPassword: (String) -> Unit = {},
    prefillEmail: String = "",
    successMessage: String? = null,
    vm: AuthViewModel = viewModel(),
) {
    // rememberSaveable keeps the typed text across configuration changes, but it reads
    // prefillEmail only on first composition; that is why the effect below refills the field when
    // the argument changes.
    var id by rememberSaveable { mutableStateOf(prefillEmail) }
    var password by rememberSaveable { mutableStateOf("") }
    // A passed-in email fills the email field and clears the password.
    LaunchedEffect(prefillEmail) {
        // The blank check means that a recomposition with an empty prefillEmail leaves whatever
        // the user already typed untouched.
        if (prefillEmail.isNotBlank()) {
            id = prefillEmail
            password = ""
        }
    }
    // Each new emission from vm.state recomposes the screen, and the effect below re-keys on it.
    val ui by vm.state.collectAsState()

    // React to terminal states (no side effects during composition).
    LaunchedEffect(ui) {
        // vm.reset() follows each callback so that the view model leaves the terminal state.
        // Without it, this screen could re-enter composition while the state still held
        // LoginSuccess, and the effect would then run the callback a second time.
        when (val s = ui) {
            is AuthUi.LoginSuccess -> { onLoggedIn(); vm.reset() }
            is AuthUi.NeedsVerification -> { onNeedsCode(s.email); vm.reset() }
            else -> Unit
        }
    }

    (ui as? AuthUi.DeviceLimit)?.let {
        // The dialog is drawn on top of the form, which stays composed underneath. Continue hands
        // off to continueSigningOutOthers, and dismissing calls reset, which removes the dialog on
        // the next state emission.
        DeviceLimitDialog(
            message = it.message,
            onContinue = vm::continueSigningOutOthers,
            onDismiss = vm::reset,
        )
    }

    Column(Modifier.fillMaxSize().background(Ink800)) {
        StatusBarSpacer()
        // top bar
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // A 40dp round tap target for going back; the 40dp Spacer after the logo mirrors it so
            // that SpaceBetween keeps the logo centred.
            Box(
                Modifier.size(40.dp).clip(CircleShape).clickable(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) { AppIcon("back", 22.dp, White) }
            Logo(22.dp)
            Spacer(Modifier.size(40.dp))
        }
        // imePadding together with verticalScroll lets the fields scroll clear of the on-screen
        // keyboard instead of being hidden under it.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).imePadding()
                .padding(horizontal = 24.dp, vertical = 12.dp),
        ) {
            // Two styled spans inside a single Text give the second word the accent colour while
            // both words wrap as one line of text.
            Text(
                buildAnnotatedString {
                    withStyle(SpanStyle(color = White)) { append("أهلاً ") }
                    withStyle(SpanStyle(color = Red500)) { append("بعودتك.") }
                },
                fontFamily = Cairo, fontWeight = FontWeight.W900, fontSize = 34.sp,
                letterSpacing = (-1.5).sp, lineHeight = 36.sp,
            )
            Spacer(Modifier.height(6.dp))
            Text("اكمل من حيث توقفت. ٣ مواسم جديدة بانتظارك.", color = Ink100, fontSize = 13.sp, fontFamily = Cairo)

            // success banner
            if (successMessage != null) {
                // The banner is hidden only when successMessage is null; an empty string still
                // draws it, with no text.
                Spacer(Modifier.height(14.dp))
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(Green.copy(alpha = 0.12f))
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    AppIcon(name = "check", size = 16.dp, color = Green, strokeWidth = 2.6f)
                    Spacer(Modifier.size(8.dp))
                    Text(successMessage, color = White, fontSize = 13.sp, fontFamily = Cairo)
                }
            }

            Spacer(Modifier.height(24.dp))
            // The email is kept exactly as typed. Only the forgot-password link trims it; login
            // receives the raw value.
            AppTextField(
                label = "البريد الإلكتروني",
                value = id,
                onValueChange = { id = it },
                leadingIcon = "mail",
                keyboardType = KeyboardType.Email,
            )
            Spacer(Modifier.height(12.dp))
            PasswordField(label = "كلمة المرور", value = password, onValueChange = { password = it })
            Spacer(Modifier.height(14.dp))
            // Forgot password link (passes the trimmed email along).
            Text(
                "نسيت كلمة المرور؟",
                Modifier
                    .align(Alignment.End)
                    .clip(RoundedCornerShape(6.dp))
                    .clickable { onForgotPassword(id.trim()) }
                    .padding(horizontal = 4.dp, vertical = 4.dp),
                color = Red500, fontSize = 13.sp, fontWeight = FontWeight.W700, fontFamily = Cairo,
            )
            Spacer(Modifier.height(20.dp))
            // loading is recomputed on every recomposition and gates both actions. For example,
            // while the state is Loading, a tap on the primary button only shows the busy label
            // and calls nothing, and the Google button is disabled.
            val loading = ui is AuthUi.Loading
            PrimaryButton(
                text = if (loading) "جارٍ..." else "دخول",
                onClick = { if (!loading) vm.login(id, password) },
                trailingIcon = "arrowLeft",
            )
            (ui as? AuthUi.Error)?.let {
                // The message stays visible only while the state is Error, so the next state
                // emitted, such as Loading, removes it.
                Spacer(Modifier.height(10.dp))
                Text(it.message, color = Red500, fontSize = 12.sp, lineHeight = 19.sp, fontFamily = Cairo)
            }
            Spacer(Modifier.height(22.dp))
            OrDivider()
            Spacer(Modifier.height(18.dp))
            // LocalContext can only be read in composable scope, not inside onClick, so it is
            // captured here and then used by the Google sign-in lambda.
            val context = LocalContext.current
            GoogleButton(
                text = "المتابعة بحساب Google",
                enabled = !loading,
                onClick = { vm.googleSignIn(context) },
            )
            Spacer(Modifier.height(24.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
                Text("لا تملك حساباً؟ ", color = Ink100, fontSize = 13.sp, fontFamily = Cairo)
                // Only the second text is clickable, so a tap on the leading prompt does nothing.
                Text("أنشئ حساباً", Modifier.clickable(onClick = onGoSignup), color = White, fontSize = 13.sp, fontWeight = FontWeight.W700, fontFamily = Cairo)
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}
