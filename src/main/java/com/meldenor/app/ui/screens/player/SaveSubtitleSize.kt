/*
 * Forwards the size float unchanged to PlayerPrefsStore.setSubtitleSize, with no clamping applied.
 */
package com.meldenor.app.ui.screens.player

import android.content.Context

suspend fun saveSubtitleSize(context: Context, size: Float) {
    PlayerPrefsStore.setSubtitleSize(context, size)
}
