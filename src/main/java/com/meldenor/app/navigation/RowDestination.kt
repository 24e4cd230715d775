/*
 * Shows one row of titles, reading the row id and a fallback title from the entry's arguments, and
 * opens a title's detail page when it is clicked.
 */
package com.meldenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldenor.app.ui.screens.row.RowScreen

internal class RowDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
            // Missing arguments fall back to row id 0 and an empty title.
            RowScreen(
                rowId = entry.arguments?.getInt("row_id") ?: 0,
                titleFallback = entry.arguments?.getString("title") ?: "",
                onBack = { navController.popBackStack() },
                onItemClick = { id -> navController.navigate(Routes.detail(id)) },
            )
    }
}
