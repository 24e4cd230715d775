/*
 * Outgoing support message payload; body, image_url and user_id each default to null when not
 * given.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SupportSendRequest(
    val body     : String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    @SerialName("user_id")  val userId:   Int? = null,
)
