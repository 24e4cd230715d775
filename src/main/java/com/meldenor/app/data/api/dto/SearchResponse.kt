/*
 * Holds a search reply decoded by kotlinx.serialization.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so missing keys decode without error.
 */
@Serializable
data class SearchResponse(
    val results: List<SearchResultDto> = emptyList(),
    val count: Int = 0,
    val browse: Boolean = false,
    val understood: SearchUnderstoodDto? = null,
    val suggestion: String? = null,
    val relaxed: Boolean = false,
)
