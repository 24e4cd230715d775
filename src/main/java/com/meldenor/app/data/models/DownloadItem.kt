/*
 * Describes one download as strings plus a done flag; progress starts at 0f.
 */
package com.meldenor.app.data.models

data class DownloadItem(
    val posterId: String,
    val title: String,
    val episode: String,
    val size: String,
    val quality: String,
    val done: Boolean,
    val progress: Float = 0f,
)
