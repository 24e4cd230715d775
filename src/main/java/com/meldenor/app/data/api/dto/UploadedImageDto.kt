package com.meldenor.app.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Result of a chat image upload; path is sent back as a message's image_url. Decoding fails
 * without it.
 */
@Serializable
data class UploadedImageDto(
    val path: String,
)
