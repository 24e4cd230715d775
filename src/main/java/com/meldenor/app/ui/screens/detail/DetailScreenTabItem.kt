package com.meldenor.app.ui.screens.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Lazy list item that renders the TabBar for the currently shown tab.
 */
internal class DetailScreenTabItem(
    private val shownTab: Tab,
    private val tabs: List<Tab>,
    private val tabState: MutableState<Tab>,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer,
        changed: Int,
    ) {
        // Nothing changed and the composer allows skipping this item.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-851528552, changed, -1, "com.meldenor.app.ui.screens.detail.DetailScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DetailScreen.kt:200)")
        }
        composer.startReplaceGroup(535358520)
        // Remembered once with no keys; selecting a tab only writes the chosen Tab into the
        // tabState captured on first composition.
        var onTabSelected = composer.rememberedValue()
        if (onTabSelected === Composer.Empty) {
            onTabSelected = { selected: Tab ->
                setTab(tabState, selected)
            }
            composer.updateRememberedValue(onTabSelected)
        }
        composer.endReplaceGroup()
        TabBar(shownTab, tabs, onTabSelected as (Tab) -> Unit, composer, 384)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
