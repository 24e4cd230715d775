/*
 * Holds one row-page item decoded from JSON by kotlinx.serialization, with snake_case keys mapped
 * onto the properties.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only series_id is required; any other missing key decodes to its default of empty string, null
 * or false.
 */
@Serializable
data class RowPageItemDto(
    @SerialName("series_id") val seriesId: Int,
    val title: String = "",
    @SerialName("title_en") val titleEn: String = "",
    @SerialName("poster_url") val posterUrl: String? = null,
    val rating: Double? = null,
    val year: Int? = null,
    @SerialName("is_movie") val isMovie: Boolean = false,
)
