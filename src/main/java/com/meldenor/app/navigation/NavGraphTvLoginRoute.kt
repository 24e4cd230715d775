/*
 * Shows the TV sign-in screen and, once sign-in succeeds, moves to "home" while dropping the login
 * entry from the back stack.
 */
package com.meldenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.meldenor.app.ui.screens.tv.TvLoginScreen

internal class NavGraphTvLoginRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // The scope belongs to this composable, so a pending navigation is cancelled if the route
        // leaves composition first.
        val scope = rememberCoroutineScope()
        TvLoginScreen(
            // The sign-in may resume off the main thread; the navigation runs on it.
            onSignedIn = { scope.launch(Dispatchers.Main) {
                navController.navigate("home") {
                    // inclusive pops "tv_login" itself too, so back from home does not reopen the
                    // sign-in screen.
                    popUpTo("tv_login") { inclusive = true }
                }
            } }
        )
    }
}
