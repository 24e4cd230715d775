/*
 * Ad settings decoded from serialized configuration; when keys are missing, ads stay disabled and
 * a 45-second minimum session applies.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so an empty or partial object still decodes; only the two
 * snake_case keys need SerialName mappings.
 */
@Serializable
data class AdsConfigDto(
    val enabled: Boolean = false,
    val native: NativeAdDto = NativeAdDto(),
    val social: SocialAdDto = SocialAdDto(),
    @SerialName("min_session_seconds") val minSessionSeconds: Int = 45,
    @SerialName("for_subscribers") val forSubscribers: Boolean = false,
    val vpn: VpnPolicyDto = VpnPolicyDto(),
    val interstitial: InterstitialDto = InterstitialDto(),
    val player: PlayerAdsDto = PlayerAdsDto(),
)
