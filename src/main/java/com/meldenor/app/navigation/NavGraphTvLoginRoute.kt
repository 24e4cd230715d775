package com.meldenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.meldenor.app.ui.screens.tv.TvLoginScreen

internal class NavGraphTvLoginRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        TvLoginScreen(
            onSignedIn = {
                navController.navigate("home") {
                    // The inclusive pop removes tv_login itself, so back from home cannot return
                    // to this login screen.
                    popUpTo("tv_login") { inclusive = true }
                }
            }
        )
    }
}
