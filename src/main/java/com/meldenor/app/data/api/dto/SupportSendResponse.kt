/*
 * Serializable wrapper; message becomes null when the JSON omits it.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SupportSendResponse(
    val message: SupportMessageDto? = null
)
