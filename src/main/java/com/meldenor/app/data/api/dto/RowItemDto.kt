/*
 * Holds one row entry decoded from JSON by kotlinx.serialization, mapping snake_case keys onto
 * properties.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only seriesId and title are required; any other key absent from the JSON takes its default,
 * null, or 0f for progress.
 */
@Serializable
data class RowItemDto(
    @SerialName("series_id") val seriesId: Int,
    val title: String,
    @SerialName("title_en") val titleEn: String? = null,
    @SerialName("poster_url") val posterUrl: String? = null,
    val rank: Int? = null,
    val badge: String? = null,
    @SerialName("episode_id") val episodeId: Int? = null,
    @SerialName("progress_seconds") val progressSeconds: Int? = null,
    @SerialName("duration_seconds") val durationSeconds: Int? = null,
    val progress: Float = 0f,
)
