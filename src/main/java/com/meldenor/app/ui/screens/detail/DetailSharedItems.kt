package com.meldenor.app.ui.screens.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.meldenor.app.ui.components.NativeAdSlot

/**
 * DetailSharedItems — holds the composable lambdas of the detail screen that capture
 * nothing, so a single static instance is shared by every call site.
 */
internal object DetailSharedItems {
    // List item that shows a native ad slot with its default modifier.
    val adSlot: @Composable LazyItemScope.() -> Unit = {
        NativeAdSlot()
    }
}
