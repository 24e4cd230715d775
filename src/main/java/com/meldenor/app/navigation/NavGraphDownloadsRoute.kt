/*
 * Picks the downloads screen for this route, the TV variant when DeviceProfile.IS_TV is set and
 * the standard one otherwise, and both open the player for a chosen id through Routes.player(id).
 */
package com.meldenor.app.navigation

import com.meldenor.app.DeviceProfile
import com.meldenor.app.ui.screens.tv.TvDownloadsScreen
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.meldenor.app.ui.screens.downloads.DownloadsScreen

internal class NavGraphDownloadsRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // The early return keeps DownloadsScreen from also being composed on TV.
        if (DeviceProfile.IS_TV) return TvDownloadsScreen({ id -> navController.navigate(Routes.player(id)) })
        DownloadsScreen(
            onOpenPlayer = { id ->
                navController.navigate(Routes.player(id))
            }
        )
    }
}
