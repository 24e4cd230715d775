/*
 * Serializable request body carrying a billing choice and a payment method that has a default.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class PaymentRequestRequest(
    val billing: String,
    val method: String = "whatsapp"
)
