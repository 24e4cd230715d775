package com.meldenor.app.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Like state after a read, like or unlike; a missing key reads as not liked.
 */
@Serializable
data class LikeResponse(
    val liked: Boolean = false,
)
