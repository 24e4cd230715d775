/*
 * Request payload: an optional body and image URL, plus a scope that defaults to all.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * imageUrl is read and written under the JSON key image_url.
 */
@Serializable
data class SupportBroadcastRequest(
    val body: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    val scope: String = "all",
)
