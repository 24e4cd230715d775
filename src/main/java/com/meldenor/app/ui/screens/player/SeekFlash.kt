/*
 * Two seek-flash kinds, Forward and Back, carrying no extra data.
 */
package com.meldenor.app.ui.screens.player

enum class SeekFlash {
    Forward,
    Back
}
