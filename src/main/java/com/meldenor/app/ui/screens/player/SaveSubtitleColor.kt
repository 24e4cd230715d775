/*
 * Forwards the subtitle color index unchanged to PlayerPrefsStore.setSubtitleColor, without
 * checking its range.
 */
package com.meldenor.app.ui.screens.player

import android.content.Context

suspend fun saveSubtitleColor(context: Context, colorIndex: Int) {
    PlayerPrefsStore.setSubtitleColor(context, colorIndex)
}
