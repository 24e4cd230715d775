/*
 * Holds the decoded payment status reply: whether a payment is pending, details of the latest
 * request, and its payment info.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each field has a default, so a reply missing any key still decodes; snake_case JSON keys map to
 * the camelCase properties through SerialName.
 */
@Serializable
data class PaymentStatusResponse(
    @SerialName("has_pending") val hasPending: Boolean = false,
    @SerialName("latest_status") val latestStatus: String? = null,
    val billing: String? = null,
    val method: String? = null,
    @SerialName("amount_usd") val amountUsd: Double? = null,
    @SerialName("request_id") val requestId: Int? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("payment_info") val paymentInfo: PaymentInfoDto = PaymentInfoDto()
)
