/*
 * Shows the watch history and maps its callbacks to navigation. Resuming an item goes through
 * Interstitial.gate before the player opens at the given start position, and choosing a series
 * opens its detail page.
 */
package com.meldenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldenor.app.ads.Interstitial
import com.meldenor.app.ui.screens.history.HistoryScreen

internal class HistoryDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
            HistoryScreen(
                onBack = { navController.popBackStack() },
                onResume = { id, startMs -> Interstitial.gate { navController.navigate(Routes.player(id, startMs)) } },
                onOpenSeries = { id -> navController.navigate(Routes.detail(id)) },
            )
    }
}
