package com.meldenor.app.data.api.dto

import kotlinx.serialization.Serializable

/** Confirms a pairing code. */
@Serializable
data class PairApproveRequest(
    val code: String,
)
