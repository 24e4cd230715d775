/*
 * Builds the app's navigation graph by mapping each route pattern to a screen, with most screens
 * handed to route objects that take the controller and are then called with the composable scope
 * and the back-stack entry. Arguments are declared with types, and optional query parameters get
 * defaults, so they still resolve when the caller leaves them out. Search picks a TV or touch
 * screen at composition time, and picking a profile resets the back stack through
 * navigateClearingTo. The coroutine scope created here is passed only to the account route.
 */
package com.meldenor.app.navigation

import com.meldenor.app.DeviceProfile
import com.meldenor.app.ui.screens.tv.TvSearchScreen
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.meldenor.app.ui.screens.search.SearchScreen
import com.meldenor.app.ui.screens.profiles.ProfilesScreen
import com.meldenor.app.ui.screens.welcome.WelcomeScreen

private const val RESET_EMAIL = "reset_email"

@Composable
fun NavGraph(navController: NavHostController, startDestination: String) {
    // The scope is remembered across recompositions and cancelled when NavGraph leaves
    // composition, so work launched from the account screen cannot outlive the graph.
    val scope = rememberCoroutineScope()

    NavHost(navController, startDestination = startDestination) {
        composable("welcome") {
            WelcomeScreen(
                onSignup = { navController.navigate("signup") },
                onLogin = { navController.navigate("login") }
            )
        }
        // Both arguments are optional query parameters, so a bare "support" route resolves to
        // user_id 0 and an empty name.
        composable(
            "support?user_id={user_id}&name={name}",
            arguments = listOf(
                navArgument("user_id") { type = NavType.IntType; defaultValue = 0 },
                navArgument("name") { type = NavType.StringType; defaultValue = "" }
            )
        ) { NavGraphSupportChatRoute(navController)(this, it) }
        composable("support_inbox") { NavGraphSupportInboxRoute(navController)(this, it) }
        composable("home") {
            HomeDestination(navController)
        }
        composable("login") { LoginDestination(navController)(this, it) }
        // A bare "forgot" route gives an empty email, so the screen gets a string rather than
        // null.
        composable(
            "forgot?email={email}",
            arguments = listOf(navArgument("email") {
                type = NavType.StringType; defaultValue = ""
            })
        ) { NavGraphForgotPasswordRoute(navController)(this, it) }
        composable("signup") { NavGraphSignupRoute(navController)(this, it) }
        // The email also defaults to an empty string here, so "otp" without a query still matches.
        composable(
            "otp?email={email}",
            arguments = listOf(navArgument("email") { type = NavType.StringType; defaultValue = "" })
        ) { NavGraphOtpRoute(navController)(this, it) }
        composable("tv_login") { NavGraphTvLoginRoute(navController)(this, it) }
        composable("search") {
            // On TV this returns early from the lambda after showing TvSearchScreen, so
            // SearchScreen is never composed there, and the TV back action pops the stack.
            if (DeviceProfile.IS_TV) return@composable TvSearchScreen({ id -> navController.navigate(Routes.detail(id)) }, { navController.popBackStack() })
            SearchScreen(
                onItemClick = { id -> navController.navigate(Routes.detail(id)) },
                onRequestClick = { navController.navigate(Routes.support()) }
            )
        }
        // The id has no default, so it must appear in the path as an integer, as in "detail/7".
        composable(
            "detail/{id}",
            arguments = listOf(navArgument("id") { type = NavType.IntType })
        ) {
            DetailDestination(navController)(this, it)
        }
        composable(
            "person?name={name}",
            arguments = listOf(navArgument("name") {
                type = NavType.StringType; defaultValue = ""
            })
        ) {
            PersonDestination(navController)(this, it)
        }
        // The row_id is a required path integer, while the title is optional and defaults to
        // empty.
        composable(
            "row/{row_id}?title={title}",
            arguments = listOf(
                navArgument("row_id") { type = NavType.IntType },
                navArgument("title") { type = NavType.StringType; defaultValue = "" }
            )
        ) {
            RowDestination(navController)(this, it)
        }
        composable("downloads") {
            NavGraphDownloadsRoute(navController)(this, it)
        }
        composable("history") {
            HistoryDestination(navController)(this, it)
        }
        // "player/42" yields episodeId 42, startMs 0 and engine "exo", while
        // "player/42?startMs=90000" starts playback 90000 ms in.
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
            NavGraphPlayerRoute(navController)(this, it)
        }
        composable("account") {
            NavGraphAccountRoute(navController, scope)(this, it)
        }
        composable("watchlist") {
            NavGraphWatchlistRoute(navController)(this, it)
        }
        composable("plans") {
            NavGraphPlansRoute(navController)(this, it)
        }
        composable("notifications") {
            NavGraphNotificationsRoute(navController)(this, it)
        }
        // A picked profile goes home, with the back stack cleared.
        composable(Routes.Profiles) {
            ProfilesScreen(onProfilePicked = { navigateClearingTo(navController, Routes.Home) })
        }
    }
}

/** Navigates to [route] after clearing the whole back stack, as a single top destination. */
internal fun navigateClearingTo(navController: NavHostController, route: String) {
    navController.navigate(route) {
        // Popping to id 0 inclusively removes every entry on the stack before the new route is
        // pushed, so back does not return to earlier screens.
        popUpTo(0) { inclusive = true }
        // If the route is already on top, no second copy is created.
        launchSingleTop = true
    }
}
