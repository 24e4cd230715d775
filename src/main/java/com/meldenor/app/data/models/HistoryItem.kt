/*
 * Holds one history entry: poster key, title, episode and time text, and float progress.
 */
package com.meldenor.app.data.models

data class HistoryItem(
    val posterId: String,
    val title: String,
    val episode: String,
    val time: String,
    val progress: Float
)
