package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * OTP check body; challengeId is left out of the JSON when null.
 */
@Serializable
data class VerifyOtpRequest(
    val email: String,
    val code: String,
    @SerialName("device_id") val deviceId: String,
    @SerialName("device_name") val deviceName: String,
    @SerialName("challenge_id") val challengeId: String? = null,
)
