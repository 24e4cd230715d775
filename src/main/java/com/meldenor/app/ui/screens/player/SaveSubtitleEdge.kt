/*
 * Forwards the subtitle edge index unchanged to PlayerPrefsStore.setSubtitleEdge, without checking
 * its range.
 */
package com.meldenor.app.ui.screens.player

import android.content.Context

suspend fun saveSubtitleEdge(context: Context, edgeIndex: Int) {
    PlayerPrefsStore.setSubtitleEdge(context, edgeIndex)
}
