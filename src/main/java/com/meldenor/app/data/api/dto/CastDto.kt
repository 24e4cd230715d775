/*
 * Holds one serializable cast entry; a missing image decodes as null.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CastDto(
    val name: String,
    val role: String,
    val en: String,
    val image: String? = null,
)
