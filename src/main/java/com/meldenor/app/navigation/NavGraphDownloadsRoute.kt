package com.meldenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.meldenor.app.ui.screens.downloads.DownloadsScreen

/**
 * Opening an item pushes the player on top, so back returns to the downloads list.
 */
internal class NavGraphDownloadsRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        DownloadsScreen(
            onOpenPlayer = { id ->
                navController.navigate(Routes.player(id))
            }
        )
    }
}
