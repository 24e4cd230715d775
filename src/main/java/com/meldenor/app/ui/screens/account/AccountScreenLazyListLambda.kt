/*
 * Implements a plain function from LazyListScope to Unit, so an instance can be passed wherever
 * the list's content lambda is expected. It holds the screen's data, state holders, flags and
 * callbacks. On each invocation it forwards them to accountScreenLazyListContent, with the scope
 * appended last. The mutable states are shared holders, so anything the list content writes
 * through them is seen by every other reader of the same holder.
 */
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
    val onOpenWatchlist: () -> Unit,
    val onOpenDownloads: () -> Unit,
    val onOpenHistory: () -> Unit,
    val onOpenNotifications: () -> Unit,
    val onPlayEpisodeResume: (Int, Long) -> Unit,
    val enabled: Boolean,
    val showDialog: MutableState<Boolean>,
    val viewModel: AccountViewModel,
    val onOpenSupport: () -> Unit,
    val scanQr: () -> Unit,
    val onLogout: () -> Unit,
    val supportIsAgent: State<Boolean>,
    val supportUnread: State<Int>,
    val qrMessage: MutableState<String?>,
) : (LazyListScope) -> Unit {
    /**
     * This is not composable; it runs when the lazy list builds its item declarations. Arguments
     * are positional and the scope comes last, so this order must match the content function's
     * parameters exactly. Several neighbouring callbacks share the type () -> Unit, so swapping
     * them would still compile.
     */
    override fun invoke(scope: LazyListScope) =
        accountScreenLazyListContent(
            me, 
            onPlans, 
            picker, 
            avatarUrl, 
            uploadingAvatar, 
            onOpenWatchlist, 
            onOpenDownloads, 
            onOpenHistory, 
            onOpenNotifications, 
            onPlayEpisodeResume, 
            enabled, 
            showDialog, 
            viewModel, 
            onOpenSupport, 
            scanQr, 
            onLogout, 
            supportIsAgent, 
            supportUnread, 
            qrMessage, 
            scope, 
        )
}
