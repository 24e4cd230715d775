/*
 * Describes one notification; the poster id may be null and all three flags default to false.
 */
package com.meldenor.app.data.models

data class NotificationItem(
    val title: String,
    val sub: String,
    val time: String,
    val posterId: String? = null,
    val isNew: Boolean = false,
    val isSystem: Boolean = false,
    val isWarn: Boolean = false
)
