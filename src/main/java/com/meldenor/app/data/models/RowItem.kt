/*
 * Holds one item shown in a row; only id, title and posterId must be given.
 */
package com.meldenor.app.data.models

data class RowItem(
    val id: String,
    val title: String,
    val posterId: String,
    val posterUrl: String? = null,
    val rank: Int? = null,
    val badge: String? = null,
    val episode: String? = null,
    val timeRemaining: String? = null,
    val progress: Float? = null,
    val episodeId: Int? = null,
    val progressSeconds: Int = 0
)
