/*
 * Holds one support thread entry decoded from JSON with kotlinx.serialization, mapping snake_case
 * keys onto camelCase properties.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only thread_id and user_id must be present when decoding; any other missing key takes its
 * default of an empty string, false, zero or null.
 */
@Serializable
data class SupportThreadItemDto(
    @SerialName("thread_id") val threadId: Int,
    @SerialName("user_id") val userId: Int,
    val name: String = "",
    val email: String = "",
    @SerialName("avatar_letter") val avatarLetter: String = "",
    @SerialName("avatar_url") val avatarUrl: String? = null,
    val subscriber: Boolean = false,
    @SerialName("last_message") val lastMessage: String? = null,
    @SerialName("last_at") val lastAt: String? = null,
    val unread: Int = 0,
)
