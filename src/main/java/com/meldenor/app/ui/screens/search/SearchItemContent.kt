/*
 * Renders one lazy-list entry from the shared results list, wiring the row's click to report that
 * result's id.
 */
package com.meldenor.app.ui.screens.search

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.meldenor.app.data.api.dto.SearchResultDto
import com.meldenor.app.ui.components.NativeAdSlot

/** One search result row; a native ad slot follows the result at index 5. */
@Composable
fun LazyItemScope.SearchItemContent(
    items: List<SearchResultDto>,
    onItemClick: (Int) -> Unit,
    index: Int
) {
    val r = items[index]
    // Keyed on both the callback and the result, so the click object is reused across
    // recompositions and only rebuilt when either changes.
    val onClick = remember(onItemClick, r) { SearchResultClick(onItemClick, r) }
    ResultRow(r, onClick)
    if (index == 5) {
        Spacer(modifier = Modifier.height(14.dp))
        NativeAdSlot()
        Spacer(modifier = Modifier.height(6.dp))
    }
}
