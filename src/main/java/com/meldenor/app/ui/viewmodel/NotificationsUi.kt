/*
 * Notifications screen snapshot; the defaults describe the initial loading state with no items and
 * no error.
 */
package com.meldenor.app.ui.viewmodel

import com.meldenor.app.data.api.dto.NotificationItemDto

data class NotificationsUi(
    val loading: Boolean = true,
    val items: List<NotificationItemDto> = emptyList(),
    val unreadCount: Int = 0,
    val error: String? = null,
)
