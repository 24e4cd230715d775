/*
 * Holds one row decoded with kotlinx.serialization; snake_case keys map via SerialName, and a
 * missing items key yields an empty list.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RowDto(
    val id: Int,
    val title: String,
    @SerialName("title_en") val titleEn: String,
    @SerialName("row_type") val rowType: String,
    val items: List<RowItemDto> = emptyList(),
)
