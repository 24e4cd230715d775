package com.meldenor.app.ui.screens.account

import androidx.compose.runtime.Composer
import com.meldenor.app.ui.viewmodel.AccountViewModel

// Re-invokes the account screen content with the captured callbacks and change flags.
class AccountScreenComposableLambda(
    val onAction0: () -> Unit,
    val onAction1: () -> Unit,
    val onAction2: (String) -> Unit,
    val onAction3: (String) -> Unit,
    val onAction4: (String, String) -> Unit,
    val onAction5: () -> Unit,
    val onAction6: () -> Unit,
    val onAction7: () -> Unit,
    val onAction8: () -> Unit,
    val onAction9: () -> Unit,
    val onAction10: () -> Unit,
    val viewModel: AccountViewModel,
    val changed: Int,
    val changed1: Int,
    val changed2: Int,
) : (
    Composer,
    Int,
) -> Unit {
    /**
     * The Composer and the incoming p2 flags go after the three captured changed values. Arguments
     * are positional, so reordering any of them would shift values into the wrong parameters.
     */
    override fun invoke(p1: Composer, p2: Int) =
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
            changed, 
            changed1, 
            changed2, 
            p1, 
            p2, 
        )
}
