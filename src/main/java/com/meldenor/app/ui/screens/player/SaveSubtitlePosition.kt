/*
 * Forwards the position float unchanged to PlayerPrefsStore.setSubtitlePosition, with no clamping
 * applied.
 */
package com.meldenor.app.ui.screens.player

import android.content.Context

suspend fun saveSubtitlePosition(context: Context, position: Float) {
    PlayerPrefsStore.setSubtitlePosition(context, position)
}
