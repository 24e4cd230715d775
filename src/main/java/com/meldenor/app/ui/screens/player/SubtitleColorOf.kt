/*
 * Callable as SubtitleColorOf(index): looks index up in SUBTITLE_COLORS and wraps the value as a
 * Compose Color.
 */
package com.meldenor.app.ui.screens.player

import androidx.compose.ui.graphics.Color

object SubtitleColorOf : Function1<Int, Color> {
    override fun invoke(index: Int): Color {
        val colorArgb = SUBTITLE_COLORS[index]
        return Color(colorArgb)
    }
}
