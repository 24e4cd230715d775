/*
 * Describes one review in serialized JSON, with snake_case keys mapped onto camelCase properties.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing likes or is_english keys decode to 0 and false; every other field has no default.
 */
@Serializable
data class ReviewDto(
    val id: Int,
    val rating: Int,
    val text: String,
    val likes: Int = 0,
    @SerialName("time_human") val timeHuman: String,
    @SerialName("created_at") val createdAt: String,
    @SerialName("user_name") val userName: String,
    @SerialName("avatar_letter") val avatarLetter: String,
    @SerialName("is_english") val isEnglish: Boolean = false
)
