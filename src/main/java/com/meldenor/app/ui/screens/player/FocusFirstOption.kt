package com.meldenor.app.ui.screens.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

suspend fun focusFirstOption(scope: CoroutineScope, firstOption: FocusRequester) {
    // The captured requester is not used; the effect completes immediately.
}
