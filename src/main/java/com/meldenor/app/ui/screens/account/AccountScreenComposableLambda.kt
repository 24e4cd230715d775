package com.meldenor.app.ui.screens.account

import androidx.compose.runtime.Composable
import com.meldenor.app.ui.viewmodel.AccountViewModel

// Re-invokes the account screen content with the captured callbacks.
class AccountScreenComposableLambda(
    val onAction0: () -> Unit,
    val onAction1: () -> Unit,
    val onAction2: (Int) -> Unit,
    val onAction3: (Int) -> Unit,
    val onAction4: (Int, Long) -> Unit,
    val onAction5: () -> Unit,
    val onAction6: () -> Unit,
    val onAction7: () -> Unit,
    val onAction8: () -> Unit,
    val onAction9: () -> Unit,
    val onAction10: () -> Unit,
    val viewModel: AccountViewModel,
) {
    /**
     * Arguments are positional, so reordering any of them would shift values into the wrong
     * parameters.
     */
    @Composable
    operator fun invoke() =
        accountScreenComposableContent(
            onAction0, 
            onAction1, 
            onAction2, 
            onAction3, 
            onAction4, 
            onAction5, 
            onAction6, 
            onAction7, 
            onAction8, 
            onAction9, 
            onAction10, 
            viewModel, 
        )
}
