/*
 * Immutable snapshot of the History screen's state: loading flag, grouped rows and optional error
 * message.
 */
package com.meldenor.app.ui.viewmodel

import com.meldenor.app.data.api.dto.HistoryGroupDto

data class HistoryUi(
    val loading: Boolean = true,
    val groups: List<HistoryGroupDto> = emptyList(),
    val error: String? = null,
) {
    val count: Int get() = groups.sumOf { it.items.size }
}
