package com.meldenor.app.ui.screens.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.meldenor.app.ui.components.NativeAdSlot

/**
 * ComposableSingletons — holds the composable lambdas of the detail screen that capture
 * nothing, so a single static instance is shared by every call site.
 */
internal object ComposableSingletons {
    // List item that shows a native ad slot with its default modifier.
    val lambda_1: @Composable LazyItemScope.() -> Unit = {
        NativeAdSlot()
    }
}
