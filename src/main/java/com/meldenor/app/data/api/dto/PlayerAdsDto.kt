package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Ответ сервера с настройками рекламы в плеере.
 */
@Serializable
data class PlayerAdsDto(
    val enabled: Boolean = false,
    @SerialName("first_minutes") val firstMinutes: Int = 2,
    @SerialName("interval_minutes") val intervalMinutes: Int = 20,
    @SerialName("skip_seconds") val skipSeconds: Int = 5,
    @SerialName("vast_url") val vastUrl: String = "",
    @SerialName("web_url") val webUrl: String = "",
    @SerialName("web_seconds") val webSeconds: Int = 30,
)
