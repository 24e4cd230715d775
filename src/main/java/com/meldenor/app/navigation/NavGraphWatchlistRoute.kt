/*
 * Shows the watchlist; tapping an item pushes the detail route for that item's id.
 */
package com.meldenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldenor.app.ui.screens.watchlist.WatchlistScreen

// Кийин көрөмүн деген тизме
internal class NavGraphWatchlistRoute(private val navController: NavHostController) {
    @androidx.compose.runtime.Composable
    operator fun invoke(contentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        WatchlistScreen(
            onItemClick = { id -> navController.navigate(Routes.detail(id)) },
        )
    }
}
