/*
 * Decoded interstitial settings; absent JSON keys default to disabled, an empty url, 5 seconds and
 * zero cooldown seconds.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InterstitialDto(
    val enabled: Boolean = false,
    val url: String = "",
    val seconds: Int = 5,
    @SerialName("cooldown_seconds") val cooldownSeconds: Int = 0
)
