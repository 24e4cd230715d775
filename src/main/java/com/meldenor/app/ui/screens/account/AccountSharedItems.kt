package com.meldenor.app.ui.screens.account

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.meldenor.app.ui.components.NativeAdSlot

/**
 * AccountSharedItems — holds the composable lambdas of the account screen that capture
 * nothing, so a single static instance is shared by every call site.
 */
internal object AccountSharedItems {
    // List item that shows a native ad slot with its default modifier.
    val adSlot: @Composable LazyItemScope.() -> Unit = {
        NativeAdSlot()
    }
}
