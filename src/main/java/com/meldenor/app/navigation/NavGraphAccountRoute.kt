package com.meldenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldenor.app.ads.Interstitial
import com.meldenor.app.data.repository.AuthRepository
import com.meldenor.app.support.SupportCenter
import com.meldenor.app.ui.screens.account.AccountScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Профиль / колдонуучунун аккаунту
internal class NavGraphAccountRoute(
    private val navController: NavHostController,
    private val scope: CoroutineScope,
) {
    @androidx.compose.runtime.Composable
    operator fun invoke(contentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Going home pops back to the existing home entry and reuses it via launchSingleTop
        // instead of stacking a copy. The agent check is read at tap time, choosing the inbox or
        // the user's own chat.
        AccountScreen(
            onGoHome = {
                navController.navigate("home") { popUpTo("home") { inclusive = false }; launchSingleTop = true }
            },
            onSeePlans = { navController.navigate("plans") },
            onOpenDetail = { contentId -> navController.navigate(Routes.detail(contentId)) },
            onPlayTrailer = { episodeId ->
                Interstitial.gate { navController.navigate(Routes.player(episodeId)) }
            },
            onPlayContinue = { episodeId, startMs ->
                Interstitial.gate { navController.navigate(Routes.player(episodeId, startMs)) }
            },
            onOpenWatchlist = { navController.navigate("watchlist") },
            onOpenDownloads = { navController.navigate("downloads") },
            onOpenHistory = { navController.navigate("history") },
            onOpenNotifications = { navController.navigate("notifications") },
            onOpenSupport = {
                // Агент → кайрылуулардын папкасы; калгандары → өз чатын ачат.
                navController.navigate(
                    if (SupportCenter.isAgent().value) "support_inbox"
                    else Routes.support(),
                )
            },
            onGoAuth = { logoutToWelcome(scope, navController) },
        )
    }

    /** Аккаунттан чыгып, стекти тазалап, welcome экранына өтөт. */
    private fun logoutToWelcome(scope: CoroutineScope, controller: NavHostController) {
        // Logout runs before navigating; popUpTo(0) inclusive empties the whole back stack so back
        // cannot return to the account screen. The navigation runs on the main thread, wherever the
        // logout calls resumed.
        scope.launch(Dispatchers.Main) {
            AuthRepository().logout()
            controller.navigate("welcome") { popUpTo(0) { inclusive = true } }
        }
    }
}
