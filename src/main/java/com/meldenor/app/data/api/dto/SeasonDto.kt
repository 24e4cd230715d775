package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * id and seasonNumber are required; title is optional and shown after the season number.
 */
@Serializable
data class SeasonDto(
    val id: Int,
    @SerialName("season_number") val seasonNumber: Int,
    val title: String? = null,
)
