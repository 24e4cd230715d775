/*
 * Decodes a notifications payload; any missing field defaults to an empty list or zero.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both counts are read from the JSON as given, not derived from items.
 */
@Serializable
data class NotificationsResponse(
    val items: List<NotificationItemDto> = emptyList(),
    val count: Int = 0,
    @SerialName("unread_count") val unreadCount: Int = 0,
)
