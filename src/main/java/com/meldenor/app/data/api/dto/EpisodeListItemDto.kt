/*
 * Decodes one episode entry from JSON and derives playback progress from its seconds fields.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, episode_number and title_ar must be present; any other missing key takes its default.
 */
@Serializable
data class EpisodeListItemDto(
    val id: Int,
    @SerialName("episode_number") val episodeNumber: Int,
    @SerialName("title_ar") val titleAr: String,
    @SerialName("title_en") val titleEn: String? = null,
    val description: String? = null,
    @SerialName("duration_minutes") val durationMinutes: Int? = null,
    @SerialName("air_date") val airDate: String? = null,
    @SerialName("thumbnail_url") val thumbnailUrl: String? = null,
    @SerialName("progress_seconds") val progressSeconds: Int = 0,
    @SerialName("duration_seconds") val durationSeconds: Int = 0,
    val watched: Boolean = false,
) {
    /**
     * For example, 450 of 900 seconds gives 0.5, and progress past the duration clamps to 1. A
     * zero duration returns 0 instead of dividing by zero.
     */
    val progressFraction: Float
        get() = if (durationSeconds > 0) (progressSeconds.toFloat() / durationSeconds).coerceIn(0f, 1f) else 0f
    /** True when user already started (more than 30 seconds in) but didn't finish. */
    val resumable: Boolean get() = !watched && progressSeconds > 30
}
