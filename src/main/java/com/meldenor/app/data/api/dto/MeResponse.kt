package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Profile of the signed-in user. Every field has a default, so a partial reply still decodes; a
 * missing subscription_tier reads as "free", which means not subscribed.
 */
@Serializable
data class MeResponse(
    val name: String = "",
    val email: String = "",
    @SerialName("avatar_url") val avatarUrl: String? = null,
    @SerialName("avatar_letter") val avatarLetter: String = "",
    @SerialName("subscription_tier") val subscriptionTier: String = "free",
    @SerialName("subscription_label") val subscriptionLabel: String = "",
    @SerialName("subscription_expires_at") val subscriptionExpiresAt: String? = null,
    val stats: StatsDto = StatsDto(),
    @SerialName("continue_watching") val continueWatching: List<ContinueWatchItemDto> = emptyList(),
    val devices: List<DeviceDto> = emptyList(),
)
