/*
 * Serializable signup response that maps the snake_case keys expires_in and challenge_id to
 * camelCase fields; next and challengeId take their defaults when absent from the JSON.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SignupResponse(
    val email: String,
    @SerialName("expires_in") val expiresIn: Int,
    val next: String = "",
    @SerialName("challenge_id") val challengeId: String? = null,
)
