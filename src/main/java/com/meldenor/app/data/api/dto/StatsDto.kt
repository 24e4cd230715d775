/*
 * Holds viewing counters decoded from JSON by kotlinx.serialization, mapping snake_case keys onto
 * camelCase properties.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every counter defaults to 0, so a payload missing any key still decodes.
 */
@Serializable
data class StatsDto(
    @SerialName("hours_watched") val hoursWatched: Int = 0,
    @SerialName("series_count") val seriesCount: Int = 0,
    @SerialName("watchlist_count") val watchlistCount: Int = 0,
    @SerialName("history_week") val historyWeek: Int = 0,
    @SerialName("unread_notifications") val unreadNotifications: Int = 0,
)
