/*
 * Immutable screen state for the plans view: payment info, any pending payment request, account
 * fields, and a one-shot error message that the UI consumes.
 */
package com.meldenor.app.ui.viewmodel

import com.meldenor.app.data.api.dto.PaymentInfoDto
import com.meldenor.app.data.api.dto.PaymentStatusResponse

data class PlansUi(
    val loading: Boolean = true,
    val paymentInfo: PaymentInfoDto = PaymentInfoDto(),
    val pendingRequest: PaymentStatusResponse? = null,
    val email: String = "",
    val tier: String = "free",
    val expiresAt: String? = null,
    val isTrial: Boolean = false,
    val errorMessage: String? = null,
)
