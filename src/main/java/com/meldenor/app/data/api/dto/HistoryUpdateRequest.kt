/*
 * Request body reporting playback progress for one episode under snake_case JSON keys; duration
 * defaults to null and completed defaults to false.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HistoryUpdateRequest(
    @SerialName("episode_id") val episodeId: Int,
    @SerialName("progress_seconds") val progressSeconds: Int,
    @SerialName("duration_seconds") val durationSeconds: Int? = null,
    val completed: Boolean = false
)
