/*
 * Describes one page of a row's items, decoded from JSON through kotlinx.serialization.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent JSON keys decode to those defaults instead of failing.
 */
@Serializable
data class RowPageResponse(
    val id: Int = 0,
    val title: String = "",
    @SerialName("title_en") val titleEn: String = "",
    @SerialName("row_type") val rowType: String = "",
    val total: Int = 0,
    val offset: Int = 0,
    val items: List<RowPageItemDto> = emptyList(),
)
