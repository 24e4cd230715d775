package com.meldenor.app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.meldenor.app.ui.screens.welcome.WelcomeScreen

private const val RESET_EMAIL = "reset_email"

@Composable
fun NavGraph(navController: NavHostController, startDestination: String) {
    val scope = rememberCoroutineScope()

    // The route patterns registered here must match the strings that Routes builds, or navigate
    // will find no destination.
    NavHost(navController, startDestination = startDestination) {
        composable("welcome") {
            WelcomeScreen(
                onSignup = { navController.navigate("signup") },
                onLogin = { navController.navigate("login") }
            )
        }
        composable("login") { LoginDestination(navController)(this, it) }
        // The email is an optional query argument and falls back to an empty string, so this
        // screen can open without a prefilled address.
        composable(
            "forgot?email={email}",
            arguments = listOf(navArgument("email") {
                type = NavType.StringType; defaultValue = ""
            })
        ) { NavGraphForgotPasswordRoute(navController)(this, it) }
        composable("signup") { NavGraphSignupRoute(navController)(this, it) }
        // The email is optional here too, and an empty default keeps the route valid when no
        // address is given.
        composable(
            "otp?email={email}",
            arguments = listOf(navArgument("email") { type = NavType.StringType; defaultValue = "" })
        ) { NavGraphOtpRoute(navController)(this, it) }
        /* Registered as their screens join the build:
        composable("tv_login") {
            TvAuthScreen { navController.popBackStack() }
        }
        composable("home") {
            HomeScreen(
                onProfileClick = { navController.navigate(Routes.ACCOUNT) },
                onDetail = { id -> navController.navigate(Routes.detail(id)) },
                onRow = { id, title -> navController.navigate(Routes.row(id, title)) },
                onPlayEpisode = { id -> navController.navigate(Routes.player(id)) },
                onWatchlist = { navController.navigate(Routes.WATCHLIST) }
            )
        }
        composable("search") {
            SearchScreen(
                onDetail = { id -> navController.navigate(Routes.detail(id)) },
                onSupport = { navController.navigate(Routes.support()) }
            )
        }
        // The id is a required Int path segment, so a route with a missing or non-numeric id does
        // not match.
        composable(
            "detail/{id}",
            arguments = listOf(navArgument("id") { type = NavType.IntType })
        ) {
            DetailScreen(
                onBack = { navController.popBackStack() },
                onDetail = { id -> navController.navigate(Routes.detail(id)) },
                onPlayEpisode = { id -> navController.navigate(Routes.player(id)) },
                onWatchlist = { navController.navigate(Routes.WATCHLIST) },
                onPerson = { name -> navController.navigate(Routes.person(name)) }
            )
        }
        composable(
            "person?name={name}",
            arguments = listOf(navArgument("name") {
                type = NavType.StringType; defaultValue = ""
            })
        ) {
            com.meldenor.app.ui.screens.person.PersonScreen(
                onBack = { navController.popBackStack() },
                onDetail = { id -> navController.navigate(Routes.detail(id)) }
            )
        }
        // row_id is required and title is optional, defaulting to an empty string.
        composable(
            "row/{row_id}?title={title}",
            arguments = listOf(
                navArgument("row_id") { type = NavType.IntType },
                navArgument("title") { type = NavType.StringType; defaultValue = "" }
            )
        ) {
            RowViewAllScreen(
                onBack = { navController.popBackStack() },
                onDetail = { id -> navController.navigate(Routes.detail(id)) }
            )
        }
        composable("history") {
            ContinueWatchingScreen(
                onPlayEpisode = { id -> navController.navigate(Routes.player(id)) },
                onProfile = { navController.navigate(Routes.ACCOUNT) },
                onDetail = { id -> navController.navigate(Routes.detail(id)) }
            )
        }
        // Both arguments are optional, so Routes.support() with no arguments opens this screen
        // with user_id 0 and an empty name. The inbox passes a real id and name instead.
        composable(
            "support?user_id={user_id}&name={name}",
            arguments = listOf(
                navArgument("user_id") { type = NavType.IntType; defaultValue = 0 },
                navArgument("name") { type = NavType.StringType; defaultValue = "" }
            )
        ) {
            SupportScreen(
                onBack = { navController.popBackStack() }
            )
        }
        composable("support_inbox") {
            SupportInboxScreen(
                onBack = { navController.popBackStack() },
                onChat = { id, name ->
                    navController.navigate(Routes.support(id, name))
                }
            )
        }
        // Only episodeId is required. Without startMs, playback starts at 0 ms, and without engine
        // the value is "exo".
        composable(
            "player/{episodeId}?startMs={startMs}&engine={engine}",
            arguments = listOf(
                navArgument("episodeId") { type = NavType.IntType },
                navArgument("startMs") { type = NavType.LongType; defaultValue = 0L },
                navArgument("engine") {
                    type = NavType.StringType; defaultValue = "exo"
                }
            )
        ) {
            com.meldenor.app.ui.screens.player.PlayerScreen(
                onBack = { navController.popBackStack() },
                onAccount = { navController.navigate(Routes.ACCOUNT) }
            )
        }
        composable("account") {
            AccountScreen(
                onBack = { navController.popBackStack() },
                onSignedOut = { navController.navigateClearingTo(Routes.WELCOME) },
                onDownloads = { navController.navigate(Routes.DOWNLOADS) },
                onPlans = { navController.navigate(Routes.PLANS) },
                onSearch = { navController.navigate(Routes.SEARCH) },
                onDetail = { id -> navController.navigate(Routes.detail(id)) },
                onNotifications = { navController.navigate(Routes.NOTIFICATIONS) }
            )
        }
        composable("watchlist") {
            WatchlistScreen(
                onBack = { navController.popBackStack() },
                onDetail = { id -> navController.navigate(Routes.detail(id)) }
            )
        }
        composable("downloads") {
            DownloadsScreen(
                onBack = { navController.popBackStack() },
                onPlayEpisode = { id -> navController.navigate(Routes.player(id)) }
            )
        }
        composable("plans") {
            PlansScreen(
                onBack = { navController.popBackStack() }
            )
        }
        composable("notifications") {
            NotificationsScreen(
                onBack = { navController.popBackStack() },
                onSupport = { navController.navigate(Routes.support()) },
                onWatchlist = { navController.navigate(Routes.WATCHLIST) }
            )
        }
        */
    }
}

/** Navigates to [route] after clearing the whole back stack, as a single top destination. */
internal fun navigateClearingTo(navController: NavHostController, route: String) {
    navController.navigate(route) {
        // Popping up to id 0 inclusively empties the whole back stack, so Back from the new root
        // leaves the app instead of returning to login, OTP or account screens.
        popUpTo(0) { inclusive = true }
        // This keeps a second copy of the same destination from being stacked on top of an
        // existing one.
        launchSingleTop = true
    }
}
