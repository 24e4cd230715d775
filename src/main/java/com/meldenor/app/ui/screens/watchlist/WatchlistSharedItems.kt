/*
 * Provides a shared lazy-list item lambda that draws a fixed 40 dp spacer and can be passed as an
 * item's content.
 */
package com.meldenor.app.ui.screens.watchlist

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The lambda is stored once on this object, so every caller reuses the same instance.
 */
object WatchlistSharedItems {
    // Spacer item for the watchlist's lazy list
    internal val endSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.size(40.dp))
    }
}
