/*
 * Holds the saved record of one downloaded episode or movie: its series details, local video and
 * subtitle paths, size, quality height and scenes.
 */
package com.meldenor.app.downloads

import com.meldenor.app.data.api.dto.SceneDto
import kotlinx.serialization.Serializable

/**
 * With kotlinx.serialization, fields that have defaults may be absent from the serialized data and
 * take those defaults; fields without defaults must be present or decoding fails.
 */
@Serializable
data class DownloadEntry(
    val episodeId: Int,
    val seriesId: Int,
    val seriesTitle: String,
    val episodeTitle: String,
    val episodeNumber: Int,
    val sizeBytes: Long,
    val durationMinutes: Int? = null,
    val filePath: String,
    val createdAt: Long,
    val seriesPosterUrl: String? = null,
    val thumbnailUrl: String? = null,
    val subtitleFilePath: String? = null,
    val isMovie: Boolean = false,
    /** Video çözünürlüğü (yükseklik). */
    val qualityHeight: Int? = null,
    /** İndirilen bölüme ait sahneler. */
    val scenes: List<SceneDto> = emptyList(),
)
