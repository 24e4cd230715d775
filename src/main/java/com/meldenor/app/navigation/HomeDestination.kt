/*
 * Chooses the TV or phone home screen and maps each of its callbacks to a route. Play callbacks
 * navigate to the player only inside Interstitial.gate, and TV tab picks go through openTab.
 */
package com.meldenor.app.navigation

import com.meldenor.app.DeviceProfile
import com.meldenor.app.ui.screens.tv.TvHomeScreen
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.meldenor.app.ads.Interstitial
import com.meldenor.app.ui.screens.home.HomeScreen
import com.meldenor.app.ui.screens.tv.TvTab

/**
 * Home route: wires the home screen's callbacks to navigation. Playback is gated
 * behind an interstitial before the player opens.
 */
@Composable
internal fun HomeDestination(
    navController: NavHostController,
) {
    // On TV this returns early, so HomeScreen is never composed; the TV screen gets no row-all or
    // history callbacks.
    if (DeviceProfile.IS_TV) return TvHomeScreen({ id -> navController.navigate(Routes.detail(id)) },
        { episodeId, resumeMs -> Interstitial.gate { navController.navigate(Routes.player(episodeId, resumeMs)) } }, { openTab(navController, it) })
    // Routes.rowAll percent-encodes the title, so titles with spaces or symbols are safe to pass.
    HomeScreen(
        { id -> navController.navigate(Routes.detail(id)) },
        { episodeId, resumeMs ->
            Interstitial.gate { navController.navigate(Routes.player(episodeId, resumeMs)) }
        },
        { rowId, title -> navController.navigate(Routes.rowAll(rowId, title)) },
        { navController.navigate(Routes.History) },
    )
}

/** Switches to a bottom tab, keeping Home as the back-stack root. */
private fun openTab(navController: NavHostController, tab: TvTab) {
    val route = when (tab) {
        TvTab.Search -> Routes.Search
        TvTab.Watchlist -> Routes.Watchlist
        TvTab.Downloads -> Routes.Downloads
        TvTab.Account -> Routes.Account
        TvTab.Home -> Routes.Home
    }
    navController.navigate(route) {
        // Screens above Home are popped, so Home, Search, Account leaves Home, Account.
        popUpTo(Routes.Home) { inclusive = false }
        // Picking the tab already on top reuses that entry instead of stacking a copy.
        launchSingleTop = true
    }
}
