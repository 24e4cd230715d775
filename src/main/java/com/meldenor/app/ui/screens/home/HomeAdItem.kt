package com.meldenor.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.meldenor.app.ui.components.NativeAdSlot

/**
 * Same ad slot as homeAdGridItem, but typed for lazy list items, not grid cells.
 */
internal val homeAdItem: @Composable LazyItemScope.() -> Unit = {
    NativeAdSlot()
}
