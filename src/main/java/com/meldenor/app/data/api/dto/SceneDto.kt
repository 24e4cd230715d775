/*
 * Decodes one scene's millisecond span from JSON; start_ms and end_ms are required, while category
 * and action fall back to defaults.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SceneDto(
    @SerialName("start_ms") val startMs: Long,
    @SerialName("end_ms") val endMs: Long,
    val category: Int = 0,
    val action: String = "cover",
)
