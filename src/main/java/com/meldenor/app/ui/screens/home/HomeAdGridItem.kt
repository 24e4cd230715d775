/*
 * Provides lazy grid cell content that renders a native ad slot.
 */
package com.meldenor.app.ui.screens.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.meldenor.app.ui.components.NativeAdSlot

/**
 * The LazyGridItemScope receiver lets grid item calls take this directly.
 */
internal val homeAdGridItem: @Composable LazyGridItemScope.() -> Unit = {
    NativeAdSlot()
}
