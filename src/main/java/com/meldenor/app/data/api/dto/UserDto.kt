package com.meldenor.app.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Signed-in user, stored as JSON in the session store. Only id is read: it keys the per-user home
 * cache and detects account switches. Decoding fails without it.
 */
@Serializable
data class UserDto(
    val id: Int,
)
