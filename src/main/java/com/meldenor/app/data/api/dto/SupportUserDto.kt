package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The other side of a support chat. Every field has a default, so an empty object still decodes.
 */
@Serializable
data class SupportUserDto(
    val name: String = "",
    val email: String = "",
    @SerialName("avatar_letter") val avatarLetter: String = "",
    @SerialName("avatar_url") val avatarUrl: String? = null,
)
