/*
 * Decodes one series' detail payload with kotlinx.serialization, mapping the server's snake_case
 * keys to camelCase properties and deriving a movie flag from the content kind.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, titleAr and titleEn lack defaults, so a payload missing any of them fails to decode;
 * every other missing key falls back to null, an empty list, zero, false or "tv".
 */
@Serializable
data class SeriesDetailResponse(
    val id: Int,
    @SerialName("title_ar") val titleAr: String,
    @SerialName("title_en") val titleEn: String,
    @SerialName("title_ko") val titleKo: String? = null,
    val description: String? = null,
    val tagline: String? = null,
    @SerialName("poster_url") val posterUrl: String? = null,
    @SerialName("backdrop_url") val backdropUrl: String? = null,
    @SerialName("trailer_youtube_id") val trailerYoutubeId: String? = null,
    val year: Int? = null,
    val rating: Double? = null,
    @SerialName("match_percentage") val matchPercentage: Int? = null,
    @SerialName("age_rating") val ageRating: String? = null,
    val quality: String? = null,
    val genres: List<String> = emptyList(),
    @SerialName("genres_en") val genresEn: List<String> = emptyList(),
    val cast: List<CastDto> = emptyList(),
    val seasons: Int = 0,
    @SerialName("episodes_count") val episodesCount: Int = 0,
    @SerialName("seasons_list") val seasonsList: List<SeasonDto> = emptyList(),
    @SerialName("is_featured") val isFeatured: Boolean = false,
    @SerialName("is_liked") val isLiked: Boolean = false,
    @SerialName("is_in_watchlist") val isInWatchlist: Boolean = false,
    @SerialName("reviews_count") val reviewsCount: Int = 0,
    // Content kind from the API; "tv" unless the server says otherwise.
    @SerialName("content_type") val contentType: String = "tv",
) {
    /**
     * Has no backing field, so it is recomputed on each read and left out of serialization; the
     * match is exact and case-sensitive, so "Movie" or the default "tv" give false.
     */
    val isMovie: Boolean get() = contentType == "movie"
}
