package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One search hit; id is the series id. Only id and titleAr are required. type is "movie" or "tv";
 * any other value, including the empty default, shows no type badge.
 */
@Serializable
data class SearchResultDto(
    val id: Int,
    @SerialName("title_ar") val titleAr: String,
    @SerialName("title_en") val titleEn: String? = null,
    @SerialName("poster_url") val posterUrl: String? = null,
    val type: String = "",
    val year: Int? = null,
    val rating: Double? = null,
    val genres: List<String> = emptyList(),
)
