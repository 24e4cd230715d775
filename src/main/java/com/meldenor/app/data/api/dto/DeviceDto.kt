package com.meldenor.app.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Only location and current may be absent in JSON; other missing fields fail decoding.
 */
@Serializable
data class DeviceDto(
    val id: Int,
    val name: String,
    val location: String? = null,
    val time: String,
    val icon: String,
    val current: Boolean = false,
)
