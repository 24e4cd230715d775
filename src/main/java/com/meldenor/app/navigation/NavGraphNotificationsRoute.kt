/*
 * Shows the notifications list. Back pops this entry, and choosing an item pushes its series
 * detail through Routes.detail(id) on top, so back from the detail returns here.
 */
package com.meldenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.meldenor.app.ui.screens.notifications.NotificationsScreen

internal class NavGraphNotificationsRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        NotificationsScreen(
            onBack = { navController.popBackStack() },
            onOpenSeries = { id -> navController.navigate(Routes.detail(id)) }
        )
    }
}
