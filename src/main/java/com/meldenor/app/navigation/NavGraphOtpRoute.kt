/*
 * Shows the one-time-code screen for the email taken from the "email" route argument. Back pops,
 * and completed authentication hands off to navigateClearingTo with "home".
 */
package com.meldenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.meldenor.app.ui.screens.otp.OtpScreen

internal class NavGraphOtpRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // An absent argument becomes an empty string rather than null.
        val email = backStackEntry.arguments?.getString("email").orEmpty()
        OtpScreen(
            email = email,
            onBack = { navController.popBackStack() },
            onAuthComplete = { navigateClearingTo(navController, "home") }
        )
    }
}
