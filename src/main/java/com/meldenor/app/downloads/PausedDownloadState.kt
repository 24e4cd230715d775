/*
 * Captures a paused download as one serializable value: stream URL, headers and file path, segment
 * progress, optional Base64 key and IV, and byte counts.
 */
package com.meldenor.app.downloads

import kotlinx.serialization.Serializable

/**
 * Every field after filePath has a default, so input lacking them still decodes; pausedAt then
 * takes the current clock time.
 */
@Serializable
data class PausedDownloadState(
    val info: ActiveDownloadInfo,
    val streamType: String,
    val directUrl: String,
    val headers: Map<String, String>,
    val filePath: String,
    val segmentUrls: List<String> = emptyList(),
    val nextSegmentIndex: Int = 0,
    val totalSegments: Int = 0,
    val keyBytesB64: String? = null,
    val ivBytesB64: String? = null,
    val startMsn: Long = 0L,
    val downloadedBytes: Long = 0L,
    val totalBytes: Long = 0L,
    val subtitleDone: Boolean = false,
    val reason: String = "user",
    val pausedAt: Long = System.currentTimeMillis(),
)
