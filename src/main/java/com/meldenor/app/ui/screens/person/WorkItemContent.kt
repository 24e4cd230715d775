/*
 * Renders the work at a grid index as a WorkCell whose click reports that work's id.
 */
package com.meldenor.app.ui.screens.person

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.meldenor.app.data.api.dto.PersonWorkDto

class WorkItemContent(
    private val items: List<PersonWorkDto>,
    private val onOpenTitle: (Int) -> Unit,
) {
    @Composable
    fun LazyGridItemScope.Content(index: Int) {
        // index must lie within items, or the lookup throws.
        val work = items[index]
        // Rebuilt only when the callback or work changes.
        val onClick = remember(onOpenTitle, work) { { onOpenTitle(work.id) } }
        WorkCell(work, onClick)
    }
}
