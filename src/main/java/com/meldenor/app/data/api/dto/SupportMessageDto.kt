/*
 * Holds one decoded support chat message; omitted optional JSON keys take the declared defaults.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SupportMessageDto(
    val id          : Int,
    val sender      : String,
    val body        : String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    val broadcast   : Boolean = false,
    @SerialName("created_at") val createdAt: String = "",
) {
    /**
     * Matches only the exact, case-sensitive sender value "support".
     */
    val fromSupport: Boolean get() = sender == "support"
}
