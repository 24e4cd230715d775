package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serializes the id as `series_id`, like WatchlistAddRequest.
 */
@Serializable
data class LikeRequest(
    @SerialName("series_id") val seriesId: Int,
)
