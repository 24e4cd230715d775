package com.meldenor.app.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Тело запроса на регистрацию push-токена.
 */
@Serializable
data class PushTokenRequest(
    val token: String,
    val platform: String = "android",
)
