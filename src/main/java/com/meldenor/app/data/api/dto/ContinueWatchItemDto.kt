package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * DTO for a continue-watching item.
 */
@Serializable
data class ContinueWatchItemDto(
    @SerialName("episode_id")        val episodeId: Int,
    @SerialName("series_id")         val seriesId: Int,
    @SerialName("series_title")      val seriesTitle: String,
    @SerialName("episode_label")     val episodeLabel: String,
    @SerialName("poster_url")        val posterUrl: String? = null,
    @SerialName("thumbnail_url")     val thumbnailUrl: String? = null,
    val progress: Float,
    @SerialName("progress_seconds")  val progressSeconds: Int = 0,
    @SerialName("duration_seconds")  val durationSeconds: Int = 0,
)
