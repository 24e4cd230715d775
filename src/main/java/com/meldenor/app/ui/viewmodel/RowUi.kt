package com.meldenor.app.ui.viewmodel

import com.meldenor.app.data.api.dto.RowPageItemDto

/** Satır listesi için UI state. `ranked`, top10 satırlarında true olur. */
data class RowUi(
    val loading: Boolean = true,
    val loadingMore: Boolean = false,
    val title: String = "",
    val rowType: String = "",
    val total: Int = 0,
    val items: List<RowPageItemDto> = emptyList(),
    val error: String? = null,
) {
    /**
     * Exact, case-sensitive match, so "Top10" leaves the row unranked.
     */
    val ranked: Boolean get() = rowType == "top10"
}
