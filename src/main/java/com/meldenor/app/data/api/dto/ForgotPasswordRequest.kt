package com.meldenor.app.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Asks for a password-reset code for this email.
 */
@Serializable
data class ForgotPasswordRequest(
    val email: String,
)
