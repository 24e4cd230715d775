/*
 * Request body to resend a code for an email; purpose defaults to signup and challenge_id to null.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ResendOtpRequest(
    val email: String,
    val purpose: String = "signup",
    @SerialName("challenge_id") val challengeId: String? = null,
)
