/*
 * Models the JSON reply to a payment request, mapping snake_case keys onto properties; decoding
 * fails unless request_id and status are present.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Omitted keys take the defaults: null for the optional fields, and a no-argument PaymentInfoDto
 * for payment_info.
 */
@Serializable
data class PaymentRequestResponse(
    @SerialName("request_id")
    val requestId: Int,

    val status: String,

    val billing: String? = null,

    @SerialName("amount_usd")
    val amountUsd: Double? = null,

    val message: String? = null,

    @SerialName("payment_info")
    val paymentInfo: PaymentInfoDto = PaymentInfoDto()
)
