/*
 * Serializable response where absent fields default to key "all", count 0, and no items.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CategoryResponse(
    val key: String = "all",
    val count: Int = 0,
    val items: List<RowItemDto> = emptyList()
)
