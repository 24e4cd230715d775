/*
 * JSON body whose optional message decodes to null when the field is absent.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class MessageResponse(
    val message: String? = null,
)
