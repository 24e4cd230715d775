/*
 * Shows the password-reset screen, prefilled from the "email" route argument, and hands the
 * submitted email back to the screen below before leaving.
 */
package com.meldenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.meldenor.app.ui.screens.login.ForgotPasswordScreen

internal class NavGraphForgotPasswordRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // A missing bundle or argument becomes an empty string, so the screen never gets null.
        val initialEmail = backStackEntry.arguments?.getString("email").orEmpty()
        ForgotPasswordScreen(
            initialEmail = initialEmail,
            onBack = { navController.popBackStack() },
            onDone = { email ->
                navController.previousBackStackEntry?.savedStateHandle?.set(
                    "reset_email", email
                )
                navController.popBackStack()
            }
        )
    }
}
