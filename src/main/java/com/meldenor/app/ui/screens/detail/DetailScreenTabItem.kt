/*
 * Renders the tab bar as one lazy-list item, handing TabBar the shown tab, all tabs and the
 * selection callback.
 */
package com.meldenor.app.ui.screens.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class DetailScreenTabItem(
    private val shownTab: Tab,
    private val tabs: List<Tab>,
    private val onTabSelected: (Tab) -> Unit,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        TabBar(shownTab, tabs, onTabSelected)
    }
}
