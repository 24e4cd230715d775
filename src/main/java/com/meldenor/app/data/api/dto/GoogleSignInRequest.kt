package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Google sign-in body. flavor is the app build ("phone"), the same value the app sends as the
 * flavor query of version.php and ads.php. force is left out of the JSON when false.
 */
@Serializable
data class GoogleSignInRequest(
    @SerialName("id_token") val idToken: String,
    @SerialName("device_id") val deviceId: String,
    @SerialName("device_name") val deviceName: String,
    val flavor: String,
    val force: Boolean = false,
)
