/*
 * Shows the support inbox, which agents reach from the account screen; back pops the stack.
 */
package com.meldenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldenor.app.ui.screens.support.SupportInboxScreen

// Колдоо агенти үчүн кайрылуулар
internal class NavGraphSupportInboxRoute(private val navController: NavHostController) {
    @androidx.compose.runtime.Composable
    operator fun invoke(contentScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        SupportInboxScreen(
            onBack = { navController.popBackStack() },
            onOpenThread = { userId, name ->
                navController.navigate(Routes.support(userId, name))
            },
        )
    }
}
