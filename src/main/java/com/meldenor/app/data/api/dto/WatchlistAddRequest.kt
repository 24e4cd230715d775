/*
 * Holds one series id, serialized under the key series_id.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WatchlistAddRequest(
    @SerialName("series_id") val seriesId: Int,
)
