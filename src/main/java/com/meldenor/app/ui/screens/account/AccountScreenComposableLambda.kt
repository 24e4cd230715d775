package com.meldenor.app.ui.screens.account

import androidx.compose.runtime.Composable
import com.meldenor.app.ui.viewmodel.AccountViewModel

// Re-invokes the account screen content with the captured callbacks.
class AccountScreenComposableLambda(
    val onGoHome: () -> Unit,
    val onSeePlans: () -> Unit,
    val onOpenDetail: (Int) -> Unit,
    val onPlayTrailer: (Int) -> Unit,
    val onPlayContinue: (Int, Long) -> Unit,
    val onOpenWatchlist: () -> Unit,
    val onOpenDownloads: () -> Unit,
    val onOpenHistory: () -> Unit,
    val onOpenNotifications: () -> Unit,
    val onOpenSupport: () -> Unit,
    val onGoAuth: () -> Unit,
    val viewModel: AccountViewModel,
) {
    /**
     * Arguments are positional, so reordering any of them would shift values into the wrong
     * parameters.
     */
    @Composable
    operator fun invoke() =
        accountScreenComposableContent(
            onGoHome, 
            onSeePlans, 
            onOpenDetail, 
            onPlayTrailer, 
            onPlayContinue, 
            onOpenWatchlist, 
            onOpenDownloads, 
            onOpenHistory, 
            onOpenNotifications, 
            onOpenSupport, 
            onGoAuth, 
            viewModel, 
        )
}
