package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Result of approving a pairing code. */
@Serializable
data class PairApproveResponse(
    val approved: Boolean = false,
    @SerialName("device_name") val deviceName: String? = null,
)
