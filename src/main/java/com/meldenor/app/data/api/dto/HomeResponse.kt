/*
 * Decoded response holding hero entries, categories, filters and rows; every field has a default,
 * so absent JSON keys become null or empty lists.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HomeResponse(
    val hero: HeroDto? = null,
    val heroes: List<HeroDto> = emptyList(),
    val categories: List<String> = emptyList(),
    @SerialName("category_filters") val categoryFilters: List<CategoryFilterDto> = emptyList(),
    val rows: List<RowDto> = emptyList()
)
