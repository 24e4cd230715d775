/*
 * Decodes a history response; an absent groups field yields an empty list.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class HistoryResponse(
    val groups: List<HistoryGroupDto> = emptyList()
)
