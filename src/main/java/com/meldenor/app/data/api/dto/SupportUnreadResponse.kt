package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Support messages the caller has not read yet, and the caller's role. Missing keys read as zero
 * and false.
 */
@Serializable
data class SupportUnreadResponse(
    val unread: Int = 0,
    @SerialName("is_agent") val isAgent: Boolean = false,
)
