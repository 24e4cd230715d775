/*
 * Forwards the background color index unchanged to PlayerPrefsStore.setSubtitleBg, without
 * checking its range.
 */
package com.meldenor.app.ui.screens.player

import android.content.Context

suspend fun saveSubtitleBackground(context: Context, colorIndex: Int) {
    PlayerPrefsStore.setSubtitleBg(context, colorIndex)
}
