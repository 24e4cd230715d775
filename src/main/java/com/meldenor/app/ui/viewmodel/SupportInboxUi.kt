/*
 * Immutable support-inbox screen state; the view model replaces it through copy, and loading
 * starts true until the first fetch finishes.
 */
package com.meldenor.app.ui.viewmodel

import com.meldenor.app.data.api.dto.SupportThreadItemDto

data class SupportInboxUi(
    val loading: Boolean = true,
    val threads: List<SupportThreadItemDto> = emptyList(),
    val query: String = "",
    val unreadTotal: Int = 0,
    val sendingBroadcast: Boolean = false,
    val toast: String? = null,
    val error: String? = null
)
