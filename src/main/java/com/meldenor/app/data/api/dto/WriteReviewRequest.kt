/*
 * Serializable review payload; seriesId is written under the series_id key, while rating and text
 * keep their own names.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WriteReviewRequest(
    @SerialName("series_id") val seriesId: Int,
    val rating: Int,
    val text: String,
)
