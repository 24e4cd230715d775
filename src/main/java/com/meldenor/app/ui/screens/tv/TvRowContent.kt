/*
 * Renders one tile of a TvRow: it picks the item by index, marks it as continue-watching whenever
 * the whole row is, and passes TvPosterCard a remembered click thunk that forwards that item to
 * onItemClick.
 */
package com.meldenor.app.ui.screens.tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.meldenor.app.data.models.ContentRow
import com.meldenor.app.data.models.RowItem

/** Item content for one TvRow. The focus requester, if any, is attached to
 *  the first tile only. */
internal class TvRowContent(
    private val items: List<RowItem>,
    private val row: ContentRow,
    private val focusRequester: FocusRequester?,
    private val onItemClick: (RowItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // items[index] throws for an index outside the list, so the row's item count must equal
        // items.size.
        val item = items[index]
        val isContinueWatching = row.continueWatching
        // With a null requester every tile, index 0 included, gets a plain Modifier.
        val cardRequester = if (index == 0 && focusRequester != null) {
            Modifier.focusRequester(focusRequester)
        } else {
            Modifier
        }
        // Click thunk remembered per (onItemClick, item).
        val stableClick = remember(onItemClick, item) {
            TvRowPosterClick(onItemClick, item)
        }
        TvPosterCard(
            item = item,
            continueWatching = isContinueWatching,
            modifier = cardRequester,
            onClick = stableClick,
        )
    }
}
