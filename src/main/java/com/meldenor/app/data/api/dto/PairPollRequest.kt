package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * TV pairing poll body; force is left out of the JSON when false.
 */
@Serializable
data class PairPollRequest(
    val code: String,
    @SerialName("device_id") val deviceId: String,
    val force: Boolean = false,
)
