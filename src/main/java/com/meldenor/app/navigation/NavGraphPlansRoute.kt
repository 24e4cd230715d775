/*
 * Shows the plans screen without reading any route argument. Its back and close actions both just
 * pop this entry, so either one returns to whatever screen opened it.
 */
package com.meldenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.meldenor.app.ui.screens.plans.PlansScreen

internal class NavGraphPlansRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        PlansScreen(
            onBack = { navController.popBackStack() },
            onClose = { navController.popBackStack() }
        )
    }
}
