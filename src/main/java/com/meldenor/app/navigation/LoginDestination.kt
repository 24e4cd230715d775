/*
 * Shows the login screen and routes its outcomes. A successful login clears the stack to home, and
 * signup, code entry and password reset each push their own route, passing the entered email where
 * needed. The reset email held in this entry's saved state drives both the prefill and the success
 * note.
 */
package com.meldenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldenor.app.ui.screens.login.LoginScreen

internal class LoginDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
            // Email handed back after a password reset; pre-fills the login form
            // and shows a confirmation note.
            val resetEmail by entry.savedStateHandle
                .getStateFlow("reset_email", "")
                .collectAsState()
            // The success note appears only for a non-blank reset email, so with the empty default
            // the form opens plain. Phone auth does nothing here.
            LoginScreen(
                onBack = { navController.popBackStack() },
                onPhoneAuth = {},
                onLoggedIn = { navigateClearingTo(navController, "home") },
                onGoSignup = { navController.navigate("signup") },
                onNeedsCode = { email -> navController.navigate(Routes.otp(email)) },
                onForgotPassword = { email -> navController.navigate(Routes.forgot(email)) },
                prefillEmail = resetEmail,
                successMessage = if (resetEmail.isNotBlank())
                    "تم تغيير كلمة المرور — سجّل الدخول بها الآن."
                else null,
            )
    }
}
