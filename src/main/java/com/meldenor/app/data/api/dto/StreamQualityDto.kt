package com.meldenor.app.data.api.dto

import kotlinx.serialization.Serializable

// ── Resolución de video ───────────────────────────────────────────

@Serializable
data class StreamQualityDto(
    val label: String,
    val height: Int = 0,
    val url: String,
)
