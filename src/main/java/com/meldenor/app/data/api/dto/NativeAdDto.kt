/*
 * Missing JSON fields default to disabled, an empty url and a max_height of 320.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NativeAdDto(
    val enabled: Boolean = false,
    val url: String = "",
    @SerialName("max_height") val maxHeight: Int = 320,
)
