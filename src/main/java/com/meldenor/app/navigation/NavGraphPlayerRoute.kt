/*
 * Renders the player for a back-stack entry, taking the episode id and start offset from its
 * arguments; going back pops the stack.
 */
package com.meldenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldenor.app.ui.screens.player.PlayerScreen

// Видео ойноткуч (Play)
internal class NavGraphPlayerRoute(private val navController: NavHostController) {
    @androidx.compose.runtime.Composable
    operator fun invoke(
        contentScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Renders nothing only when the entry has no arguments; Bundle.getInt gives 0 for an
        // absent key.
        val episodeId = entry.arguments?.getInt("episodeId") ?: return
        val startMs = entry.arguments?.getLong("startMs") ?: 0L

        PlayerScreen(
            episodeId = episodeId,
            startPositionMs = startMs,
            onBack = { navController.popBackStack() },
        )
    }
}
