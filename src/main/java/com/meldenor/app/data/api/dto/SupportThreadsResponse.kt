/*
 * Decoded list of support threads with an unread total; missing keys fall back to an empty list
 * and zero.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SupportThreadsResponse(
    val threads: List<SupportThreadItemDto> = emptyList(),
    @SerialName("unread_total") val unreadTotal: Int = 0,
)
