/*
 * Waits for the current press to end, then runs onLongPressEnd.
 */
package com.meldenor.app.ui.screens.player

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

internal suspend fun PressGestureScope.awaitLongPressEnd(
    onLongPressEnd: () -> Unit,
    offset: Offset,
) {
    // The result is ignored, so a cancelled press also triggers the callback.
    tryAwaitRelease()
    onLongPressEnd()
}
