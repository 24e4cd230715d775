/*
 * Carries subscription prices in US dollars and messaging payment contacts, decoded from
 * snake_case JSON keys.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each field has a default, so a key absent from the JSON decodes to that default.
 */
@Serializable
data class PaymentInfoDto(
    @SerialName("monthly_usd") val monthlyUsd: Double = 1.99,
    @SerialName("yearly_usd") val yearlyUsd: Double = 18.00,
    @SerialName("whatsapp_number") val whatsappNumber: String = "+15550100000",
    @SerialName("whatsapp_link") val whatsappLink: String = "https://wa.me/15550100000",
    @SerialName("telegram_handle") val telegramHandle: String = "@payments_example",
    @SerialName("telegram_link") val telegramLink: String = "https://t.me/payments_example"
)
