/*
 * Describes one notification decoded by kotlinx.serialization, mapping snake_case JSON keys onto
 * camelCase properties.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys without defaults must be present or decoding fails; createdAt stays an unparsed string.
 */
@Serializable
data class NotificationItemDto(
    val id: Int,
    val title: String,
    val body: String? = null,
    val kind: String,
    @SerialName("is_read") val isRead: Boolean,
    @SerialName("series_id") val seriesId: Int? = null,
    @SerialName("poster_url") val posterUrl: String? = null,
    @SerialName("created_at") val createdAt: String,
    val pushed: Boolean = false,
)
