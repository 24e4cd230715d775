/*
 * Decodes a JSON object whose results array holds row items.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.Serializable

/**
 * A missing results field decodes to an empty list.
 */
@Serializable
data class SimilarResponse(
    val results: List<RowItemDto> = emptyList(),
)
