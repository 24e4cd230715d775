package com.meldenor.app.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Error object of a failed [ApiEnvelope]. Both fields may be absent; callers fall back to the
 * "UNKNOWN" code and a generic message.
 */
@Serializable
data class ApiError(
    val code: String? = null,
    val message: String? = null,
)
