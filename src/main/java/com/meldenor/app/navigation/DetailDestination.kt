/*
 * Shows a series' details from its back-stack entry, picking a TV or phone screen and wiring each
 * screen callback to a navigation call on the shared controller. Play requests pass through
 * Interstitial.gate before the player route is pushed.
 */
package com.meldenor.app.navigation

import com.meldenor.app.DeviceProfile
import com.meldenor.app.ui.screens.tv.TvDetailScreen
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldenor.app.ads.Interstitial
import com.meldenor.app.ui.screens.detail.DetailScreen

internal class DetailDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
            // Without an arguments bundle nothing is drawn.
            val args = entry.arguments ?: return
            // On TV the TV screen replaces the phone one entirely and gets no callbacks for
            // opening other series or people.
            if (DeviceProfile.IS_TV) return TvDetailScreen(args.getInt("id"), { navController.popBackStack() },
                { id, startMs -> Interstitial.gate { navController.navigate(Routes.player(id, startMs)) } }, { navController.navigate("plans") })
            // Opening another series pops the stack back to home, keeping home, so hopping between
            // series doesn't pile up detail screens.
            DetailScreen(
                seriesId = args.getInt("id"),
                onBack = { navController.popBackStack() },
                onPlayEpisode = { id, startMs -> Interstitial.gate { navController.navigate(Routes.player(id, startMs)) } },
                onOpenSeries = { id -> navController.navigate(Routes.detail(id)) { popUpTo("home") { inclusive = false } } },
                onSubscribe = { navController.navigate("plans") },
                onOpenPerson = { name -> navController.navigate(Routes.person(name)) },
            )
    }
}
