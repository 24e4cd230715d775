/*
 * Opens the support chat for the user id and name in the entry's arguments; back pops the stack.
 */
package com.meldenor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldenor.app.ui.screens.support.SupportChatScreen

// колдоо чаты
internal class NavGraphSupportChatRoute(private val navController: NavHostController) {
    @androidx.compose.runtime.Composable
    operator fun invoke(
        contentScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Missing arguments and an absent key both give chat id 0.
        val userId: Int = entry.arguments?.getInt("user_id") ?: 0
        // An absent or blank name reaches the screen as null; for example, "  " becomes null.
        val name: String? = entry.arguments
            ?.getString("name")
            ?.takeIf { it.isNotBlank() }

        SupportChatScreen(
            onBack = { navController.popBackStack() },
            chatId = userId,
            name = name,
        )
    }
}
