/*
 * Immutable value pairing a poster id with a title and sub text.
 */
package com.meldenor.app.data.models

data class WatchlistItem(
    val posterId: String,
    val title: String,
    val sub: String,
)
