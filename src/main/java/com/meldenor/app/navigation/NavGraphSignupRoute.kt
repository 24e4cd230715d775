/*
 * Shows the signup screen and maps its exits to navigation: back pops, an OTP request opens
 * Routes.otp(email), the login link pushes "login" on top of signup, and a completed sign-in goes
 * through navigateClearingTo to "home".
 */
package com.meldenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.meldenor.app.ui.screens.signup.SignupScreen

internal class NavGraphSignupRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        SignupScreen(
            onBack = { navController.popBackStack() },
            onOtpRequested = { email -> navController.navigate(Routes.otp(email)) },
            onGoLogin = { navController.navigate("login") },
            onSignedIn = { navigateClearingTo(navController, "home") }
        )
    }
}
