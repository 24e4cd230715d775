/*
 * Serializable pair of a key string and a label string.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.Serializable

@Serializable data class CategoryFilterDto(val key: String, val label: String)
