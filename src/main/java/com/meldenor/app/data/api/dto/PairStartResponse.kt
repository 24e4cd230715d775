/*
 * Decodes a pairing code, QR payload and lifetime from JSON.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If the JSON has no expires_in key, expiresIn falls back to 300.
 */
@Serializable
data class PairStartResponse(
    val code: String,
    @SerialName("qr_payload") val qrPayload: String,
    @SerialName("expires_in") val expiresIn: Int = 300,
)
