package com.meldenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldenor.app.ui.screens.person.PersonScreen

internal class PersonDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
            // A missing argument becomes an empty string, which the blank check below then
            // rejects.
            val name = entry.arguments?.getString("name") ?: ""
            // A blank name leaves the screen at once instead of rendering an empty person; the
            // effect pops once, whatever recomposes before the entry is gone.
            if (name.isBlank()) LaunchedEffect(entry) { navController.popBackStack() }
            else PersonScreen(
                name = name,
                onBack = { navController.popBackStack() },
                onOpenTitle = { id -> navController.navigate(Routes.detail(id)) },
            )
    }
}
