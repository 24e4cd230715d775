package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Watchlist entry: keyed by `series_id`, with its poster under
 * `poster_url`.
 */
@Serializable
data class WatchlistItemDto(
    @SerialName("series_id") val seriesId: Int,
    val title: String,
    @SerialName("title_en") val titleEn: String? = null,
    @SerialName("poster_url") val posterUrl: String? = null,
    val year: Int? = null,
    val sub: String,
)
