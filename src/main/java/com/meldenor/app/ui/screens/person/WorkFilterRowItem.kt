/*
 * Draws one chip per WorkFilter in a row; tapping a chip writes that filter into the shared
 * MutableState, so everything reading that state recomposes with the new selection.
 */
package com.meldenor.app.ui.screens.person

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class WorkFilterRowItem(
    private val state: MutableState<WorkFilter>,
) {
    @Composable
    fun LazyGridItemScope.Content() {
        Row(
            modifier = Modifier.padding(bottom = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Chips follow enum declaration order, so reordering WorkFilter entries reorders the
            // row.
            for (filter in WorkFilter.values()) {
                WorkFilterChip(
                    filter.label,
                    filter == state.value,
                    remember(filter) { { state.value = filter } },
                )
            }
        }
    }
}
