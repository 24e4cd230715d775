package com.meldenor.app.ui.viewmodel

import com.meldenor.app.data.api.dto.WatchlistItemDto

/** حالة واجهة قائمة المتابعة. */
data class WatchlistUi(
    val loading: Boolean = true,
    val items: List<WatchlistItemDto> = emptyList(),
    val error: String? = null
)
