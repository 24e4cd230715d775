package com.meldenor.app.data.api.dto

import kotlinx.serialization.Serializable

/**
 * The `{ ok, data | error }` wrapper around every API reply. Callers treat only ok with a non-null
 * data as success; a missing ok reads as false, and missing data or error read as null.
 */
@Serializable
data class ApiEnvelope<T>(
    val ok: Boolean = false,
    val data: T? = null,
    val error: ApiError? = null,
)
