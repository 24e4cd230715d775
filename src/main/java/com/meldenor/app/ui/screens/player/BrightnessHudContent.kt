/*
 * Renders the brightness HUD bar from a float state that callers own and update.
 */
package com.meldenor.app.ui.screens.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState

/**
 * Brightness HUD ([HudBar]) shown at the current [hudLevel].
 */
class BrightnessHudContent(
    private val hudLevel: MutableFloatState,
) {
    @Composable
    fun AnimatedVisibilityScope.Content() {
        // Reading floatValue here makes the bar recompose whenever the level changes.
        HudBar(kind = HudKind.Brightness, level = hudLevel.floatValue)
    }
}
