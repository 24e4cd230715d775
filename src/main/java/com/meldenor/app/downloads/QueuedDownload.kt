package com.meldenor.app.downloads

/**
 * One episode the user has asked to download.
 */
data class QueuedDownload(
    val episodeId: Int,
    val seriesId: Int,
    val seriesTitle: String,
    val episodeNumber: Int,
    val episodeTitle: String,
    val seriesPosterUrl: String?,
    val thumbnailUrl: String?,
)
