/*
 * Decodes a single avatar_url field, which becomes null when its key is absent.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AvatarResponse(
    @SerialName("avatar_url") val avatarUrl: String? = null
)
