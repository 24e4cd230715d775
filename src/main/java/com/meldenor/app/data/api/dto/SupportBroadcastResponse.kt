/*
 * Response payload: the sent count and the scope, which default to 0 and all when missing.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SupportBroadcastResponse(
    val sent: Int = 0,
    val scope: String = "all",
)
