package com.meldenor.app.ui.screens.account

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.meldenor.app.data.api.dto.MeResponse
import com.meldenor.app.ui.viewmodel.AccountViewModel

// Captures the account screen's state and callbacks and builds its lazy list content.
class AccountScreenLazyListLambda(
    val me: MeResponse,
    val onPlans: () -> Unit,
    val picker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    val avatarUrl: MutableState<String?>,
    val uploadingAvatar: MutableState<Boolean>,
    val onAction5: () -> Unit,
    val onAction6: () -> Unit,
    val onAction7: () -> Unit,
    val onAction8: () -> Unit,
    val onAction9: (Int, Long) -> Unit,
    val enabled: Boolean,
    val showDialog: MutableState<Boolean>,
    val viewModel: AccountViewModel,
    val onAction13: () -> Unit,
    val onAction14: () -> Unit,
    val onAction15: () -> Unit,
    val state16: State<Boolean>,
    val state17: State<Int>,
    val state18: MutableState<String?>,
) : (LazyListScope) -> Unit {
    /**
     * Arguments are positional, so their order must match the parameter list of
     * accountScreenLazyListContent, with the LazyListScope last. The MutableState and State
     * holders are passed rather than their values, so each run reads the current values.
     */
    override fun invoke(p1: LazyListScope) =
        accountScreenLazyListContent(
            me, 
            onPlans, 
            picker, 
            avatarUrl, 
            uploadingAvatar, 
            onAction5, 
            onAction6, 
            onAction7, 
            onAction8, 
            onAction9, 
            enabled, 
            showDialog, 
            viewModel, 
            onAction13, 
            onAction14, 
            onAction15, 
            state16, 
            state17, 
            state18, 
            p1, 
        )
}
