/*
 * Decoded support thread with its user and messages; every property has a default, so keys missing
 * from the JSON become zero, false or empty values.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SupportThreadResponse(
    @SerialName("thread_id") val threadId: Int = 0,
    @SerialName("user_id") val userId: Int = 0,
    @SerialName("is_agent") val isAgent: Boolean = false,
    val user: SupportUserDto = SupportUserDto(),
    val messages: List<SupportMessageDto> = emptyList(),
)
