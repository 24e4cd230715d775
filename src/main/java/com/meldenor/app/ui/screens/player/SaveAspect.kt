/*
 * Passes the aspect mode's id, not the enum, to PlayerPrefsStore.setAspect.
 */
package com.meldenor.app.ui.screens.player

import android.content.Context

suspend fun saveAspect(context: Context, mode: AspectMode) {
    PlayerPrefsStore.setAspect(context, mode.id)
}
