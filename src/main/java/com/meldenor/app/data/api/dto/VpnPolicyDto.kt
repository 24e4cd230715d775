package com.meldenor.app.data.api.dto

import kotlinx.serialization.Serializable

/**
 * VPN policy from the ads config. Both fields have defaults, so VPN blocking is off unless the
 * server asks for it; a blank message keeps the app's default text.
 */
@Serializable
data class VpnPolicyDto(
    val block: Boolean = false,
    val message: String = "",
)
