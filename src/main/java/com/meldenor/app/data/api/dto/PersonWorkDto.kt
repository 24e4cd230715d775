/*
 * Holds one work tied to a person, decoded from JSON whose snake_case keys map onto these
 * properties.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and title_ar must be present; any other missing key takes its default, so an absent type
 * becomes "movie".
 */
@Serializable
data class PersonWorkDto(
    val id: Int,
    @SerialName("title_ar") val titleAr: String,
    @SerialName("title_en") val titleEn: String = "",
    @SerialName("poster_url") val posterUrl: String? = null,
    val year: Int? = null,
    val rating: Double? = null,
    val type: String = "movie",
    val role: String = "",
    val genres: List<String> = emptyList()
)
