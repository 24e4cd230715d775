package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Hero item as sent by the API.
 * All list fields are optional and default to empty lists.
 */
@Serializable
data class HeroDto(
    val id                  : Int,
    @SerialName("title_ar") val titleAr       : String,
    @SerialName("title_en") val titleEn       : String,
    @SerialName("title_ko") val titleKo       : String? = null,
    val description         : String? = null,
    val tagline             : String? = null,
    @SerialName("poster_url")           val posterUrl         : String? = null,
    @SerialName("backdrop_url")         val backdropUrl       : String? = null,
    @SerialName("trailer_youtube_id")   val trailerYoutubeId  : String? = null,
    val year                : Int? = null,
    val rating              : Double? = null,
    @SerialName("match_percentage") val matchPercentage : Int? = null,
    @SerialName("age_rating")       val ageRating       : String? = null,
    val quality             : String? = null,
    val genres              : List<String> = emptyList(),
    @SerialName("genres_en") val genresEn : List<String> = emptyList(),
    val cast                : List<CastDto> = emptyList(),
    val seasons             : Int = 0,
    @SerialName("episodes_count") val episodesCount : Int = 0
)
