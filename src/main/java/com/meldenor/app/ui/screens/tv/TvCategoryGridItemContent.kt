/*
 * Builds the composable body for one category grid cell: it reads the item at the given index,
 * picks that cell's modifier, and passes TvPosterCard a remembered click thunk that forwards the
 * item to onItemClick, with continue-watching styling always off.
 */
package com.meldenor.app.ui.screens.tv

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.meldenor.app.data.models.RowItem

/** Grid cell content. The shared `focusRequester` is attached to cell 0 only. */
internal class TvCategoryGridItemContent(
    private val items: List<RowItem>,
    private val focusRequester: FocusRequester,
    private val onItemClick: (RowItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // items[index] throws for an index outside the list, so the grid's item count must equal
        // items.size.
        val item = items[index]
        val cardRequester = if (index == 0) Modifier.focusRequester(focusRequester) else Modifier
        // Keyed on onItemClick and item, so recompositions reuse one click object until either
        // changes.
        val stableClick = remember(onItemClick, item) {
            TvCategoryGridItemClick(onItemClick, item)
        }
        TvPosterCard(
            item = item,
            continueWatching = false,
            modifier = cardRequester,
            onClick = stableClick,
        )
    }
}
