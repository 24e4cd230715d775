/*
 * Holds one episode's detail payload as decoded by kotlinx.serialization, mapping snake_case JSON
 * keys to properties and defaulting absent optional fields to null or empty. Its helpers pick a
 * stream: qualityFor chooses among qualities by a height hint, and videoUrlFor takes that choice's
 * url, else the plain videoUrl.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A payload without content_type decodes as "tv", so isMovie is then false.
 */
@Serializable
data class EpisodeDetailResponse(
    val id: Int,
    @SerialName("episode_number") val episodeNumber: Int,
    @SerialName("title_ar") val titleAr: String,
    @SerialName("title_en") val titleEn: String? = null,
    val description: String? = null,
    @SerialName("video_url") val videoUrl: String? = null,
    @SerialName("subtitle_url") val subtitleUrl: String? = null,
    val qualities: List<StreamQualityDto> = emptyList(),
    @SerialName("link_expires_at") val linkExpiresAt: Long? = null,
    @SerialName("duration_minutes") val durationMinutes: Int? = null,
    @SerialName("air_date") val airDate: String? = null,
    @SerialName("thumbnail_url") val thumbnailUrl: String? = null,
    @SerialName("season_id") val seasonId: Int,
    @SerialName("season_number") val seasonNumber: Int,
    @SerialName("series_id") val seriesId: Int,
    @SerialName("series_title") val seriesTitle: String,
    @SerialName("series_poster") val seriesPoster: String? = null,
    @SerialName("content_type") val contentType: String = "tv",
    val scenes: List<SceneDto> = emptyList()
) {
    /** True when the content type is "movie". */
    val isMovie: Boolean get() = contentType == "movie"

    /**
     * Best quality ≤ height; falls back to lowest.
     */
    fun qualityFor(height: Int?): StreamQualityDto? {
        // Returning null here lets videoUrlFor fall back to videoUrl.
        if (qualities.isEmpty()) return null
        if (height == null || height <= 0) {
            // No hint — return highest quality
            return qualities.maxByOrNull { it.height }
        }
        // Example: with heights 360, 720 and 1080 and a hint of 900, this picks 720.
        val atOrBelow = qualities
            .filter { it.height <= height }
            .maxByOrNull { it.height }
        // When every quality is taller than the hint, as with a hint of 240 against 360 and 720,
        // the smallest (360) is returned instead of null.
        return atOrBelow ?: qualities.minByOrNull { it.height }
    }

    /** Resolve the URL for a given height, falling back to [videoUrl]. */
    fun videoUrlFor(height: Int?): String? =
        qualityFor(height)?.url ?: videoUrl
}
