/*
 * Renders the sign-up screen: a Google button, name, email and password fields, and links to the
 * privacy policy and the login screen. The screen reacts to the state flow of AuthViewModel.
 * Typing stays in local saveable state and goes to the view model only when a sign-up starts. Each
 * pass over the state picks what to draw: loading labels, an inline error, or a device-limit
 * dialog. When sign-up or login succeeds, a LaunchedEffect calls the matching navigation callback
 * and then resets the view model.
 */
package com.meldenor.app.ui.screens.signup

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
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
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
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.Ink800
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.White
import com.meldenor.app.ui.viewmodel.AuthUi
import com.meldenor.app.ui.viewmodel.AuthViewModel

@Composable
fun SignupScreen(
    onBack: () -> Unit,
    onOtpRequested: (String) -> Unit,
    onGoLogin: () -> Unit,
    /** Called when the auth state reaches a successful sign-in. */
    onSignedIn: () -> Unit = {},
    vm: AuthViewModel = viewModel(),
) {
    // rememberSaveable keeps each field's text across configuration changes and saved-state
    // restoration, not just across recompositions.
    var name by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }

    // collectAsState turns the view model's flow into Compose state, so every emission recomposes
    // the screen and may restart the effect below.
    val uiState by vm.state.collectAsState()

    // The effect is keyed on uiState, so it restarts only when the state value changes. Running
    // the navigation callbacks here keeps them out of the composition body, so they do not fire
    // again on each recomposition.
    LaunchedEffect(uiState) {
        when (uiState) {
            is AuthUi.SignupSent -> {
                // The email comes from the view model's pendingEmail, not from the local field, so
                // the next screen gets what the view model recorded for this request.
                onOtpRequested(vm.pendingEmail)
                vm.reset()
            }
            is AuthUi.LoginSuccess -> {
                // reset runs after each callback, in both branches, so the handled success state
                // does not linger in the shared view model.
                onSignedIn()
                vm.reset()
            }
            else -> Unit
        }
    }

    (uiState as? AuthUi.DeviceLimit)?.let { limit ->
        DeviceLimitDialog(
            message = limit.message,
            onContinue = vm::continueSigningOutOthers,
            onDismiss = vm::reset,
        )
    }

    // Loading disables the Google button and turns the primary button into a no-op with a busy
    // label. The fields stay editable.
    val isLoading = uiState is AuthUi.Loading
    // The context is read during composition because googleSignIn takes a Context and the click
    // lambda cannot read composition locals.
    val context = LocalContext.current

    Column(
        modifier = Modifier.fillMaxSize().background(Ink800),
    ) {
        StatusBarSpacer()
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier.size(40.dp).clip(CircleShape).clickable { onBack() },
                contentAlignment = Alignment.Center,
            ) { AppIcon("back", 22.dp, White) }
            Logo(size = 22.dp)
            // This empty 40dp box matches the back button's width, so SpaceBetween keeps the logo
            // centred in the row.
            Spacer(Modifier.size(40.dp))
        }

        // verticalScroll comes before imePadding, so the padded area scrolls when the keyboard
        // shrinks the space.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .imePadding()
                .padding(horizontal = 24.dp, vertical = 12.dp),
        ) {
            Text(
                title(),
                fontFamily = Cairo, fontWeight = FontWeight.Black,
                fontSize = 34.sp, letterSpacing = (-1.5).sp, lineHeight = 36.sp,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                "شاهد آلاف الحلقات مترجمةً للعربية — مجاناً.",
                color = Ink100, fontSize = 13.sp, fontFamily = Cairo,
            )

            Spacer(Modifier.height(24.dp))

            // Google sign-in, no password or OTP.
            GoogleButton("التسجيل بحساب Google", enabled = !isLoading, onClick = { vm.googleSignIn(context) })
            Spacer(Modifier.height(6.dp))
            Text(
                "بنقرةٍ واحدة، بلا كلمة مرور ولا رمز تحقّق.",
                modifier = Modifier.fillMaxWidth(),
                color = Ink200, fontSize = 11.sp, fontFamily = Cairo, textAlign = TextAlign.Center,
            )

            Spacer(Modifier.height(20.dp))
            OrDivider("أو بالبريد الإلكتروني")
            Spacer(Modifier.height(20.dp))

            AppTextField("الاسم", name, { name = it }, leadingIcon = "user")
            Spacer(Modifier.height(14.dp))
            AppTextField(
                "البريد الإلكتروني", email, { email = it }, leadingIcon = "mail",
                keyboardType = KeyboardType.Email, ltr = true,
            )
            Spacer(Modifier.height(14.dp))
            PasswordField("كلمة المرور", password, { password = it })
            Spacer(Modifier.height(8.dp))
            // The check only drives the hint below it. For example, a 5-character password shows
            // the info icon in Ink100, and a 6-character one shows the check in Green. The create
            // button does not read this value.
            val ok = password.length >= 6
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppIcon(if (ok) "check" else "info", 13.dp, if (ok) Green else Ink100, strokeWidth = 2.4f)
                Spacer(Modifier.size(6.dp))
                Text("٦ أحرف على الأقل", color = if (ok) Green else Ink100, fontSize = 11.sp, fontFamily = Cairo)
            }

            Spacer(Modifier.height(24.dp))
            // Besides the isLoading guard, the click passes the current field values straight to
            // signup, which does its own checks. The arguments go in the order email, password,
            // name.
            PrimaryButton(
                text = if (isLoading) "جارٍ..." else "إنشاء الحساب",
                onClick = { if (!isLoading) vm.signup(email, password, name) },
                trailingIcon = "arrowLeft",
            )
            (uiState as? AuthUi.Error)?.let {
                // This spacer and the red message appear only while the state is an Error, so a
                // new attempt that leaves that state removes them.
                Spacer(Modifier.height(10.dp))
                Text(it.message, color = Red500, fontSize = 12.sp, fontFamily = Cairo, lineHeight = 19.sp)
            }
            Spacer(Modifier.height(14.dp))

            val uriHandler = LocalUriHandler.current
            // The whole paragraph is clickable, not just the bold policy span. Clipping to a
            // rounded shape gives the ripple rounded corners.
            Text(
                text = terms(),
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(6.dp)).clickable {
                    // runCatching catches and drops any exception thrown by openUri, so a failed
                    // open leaves the screen unchanged.
                    runCatching { uriHandler.openUri("https://app.example/privacy.php") }
                },
                fontSize = 11.sp, fontFamily = Cairo, textAlign = TextAlign.Center, lineHeight = 18.sp,
            )

            // The login prompt has two Text pieces, and only the second, bold piece is clickable
            // and calls onGoLogin.
            Spacer(Modifier.height(18.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top,
            ) {
                Text("عندك حساب؟ ", color = Ink100, fontSize = 13.sp, fontFamily = Cairo)
                Text(
                    "سجّل الدخول", color = White, fontSize = 13.sp,
                    fontWeight = FontWeight.Bold, fontFamily = Cairo,
                    modifier = Modifier.clickable { onGoLogin() },
                )
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Builds the heading from two spans: a white first word and a Red500 second word. Both pick up the
 * font family, size and weight of the Text they go into.
 */
private fun title(): AnnotatedString = buildAnnotatedString {
    withStyle(SpanStyle(color = White)) { append("أنشئ ") }
    withStyle(SpanStyle(color = Red500)) { append("حسابك.") }
}

/**
 * Builds the consent line from three spans. Only the middle span, the policy name, is bold and
 * white. The outer spans use Ink100, so the name stands out inside the sentence.
 */
private fun terms(): AnnotatedString = buildAnnotatedString {
    withStyle(SpanStyle(color = Ink100)) { append("بإنشاء الحساب أنت توافق على ") }
    withStyle(SpanStyle(color = White, fontWeight = FontWeight.Bold)) { append("سياسة الخصوصية") }
    withStyle(SpanStyle(color = Ink100)) { append(" في KOVI.") }
}
