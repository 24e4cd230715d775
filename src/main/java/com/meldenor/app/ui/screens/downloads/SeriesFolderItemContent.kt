/*
 * Renders one series folder row for a lazy-list index. It reads the series id and its episode list
 * from a map entry, and gives the row a toggle callback that acts on the shared selectedSeriesId
 * state.
 */
package com.meldenor.app.ui.screens.downloads

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class SeriesFolderItemContent(
    private val items: List<*>,
    private val selectedSeriesId: MutableState<Int?>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Each item is a (series id -> episodes) map entry
        val item = items[index] as Map.Entry<*, *>
        // Accepts any Number key and converts it to Int, so a non-numeric key throws
        // ClassCastException.
        val seriesId = (item.key as Number).toInt()
        val value = item.value as List<*>
        // Keyed only on seriesId, so the callback keeps the selectedSeriesId state it captured
        // when first built.
        val onToggle = remember(seriesId) {
            seriesFolderToggle(seriesId, selectedSeriesId)
        }
        SeriesFolderRow(
            sid = seriesId,
            eps = value,
            onToggle = onToggle
        )
    }
}
