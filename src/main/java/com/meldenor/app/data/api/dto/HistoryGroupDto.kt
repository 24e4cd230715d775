/*
 * Serializable record grouping history items under a date string.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class HistoryGroupDto(
    val date: String,
    val items: List<HistoryItemDto> = emptyList()
)
