/*
 * Immutable screen state for a support chat, starting in loading mode with no messages, a default
 * counterpart and no error.
 */
package com.meldenor.app.ui.viewmodel

import com.meldenor.app.data.api.dto.SupportMessageDto
import com.meldenor.app.data.api.dto.SupportUserDto

data class SupportChatUi(
    val loading: Boolean = true,
    val messages: List<SupportMessageDto> = emptyList(),
    val isAgent: Boolean = false,
    val other: SupportUserDto = SupportUserDto(),
    val sending: Boolean = false,
    val error: String? = null
)
