/*
 * Turns vertical drags into brightness steps. Each move is reported as a signed fraction of the
 * area's height, unless the drag began in the top 14%.
 */
package com.meldenor.app.ui.screens.player

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectBrightnessDrag(
    onBrightnessChange: (Float) -> Unit,
) {
    val topZone = size.height * 0.14f  // Start threshold

    var insideZone = true

    detectVerticalDragGestures(
        onDragStart = { startPoint ->
            // Only drags starting below the top zone are handled
            insideZone = startPoint.y > topZone
        },

        onDragEnd = { insideZone = true },

        onDragCancel = { insideZone = true },

        onVerticalDrag = { change, dragAmount ->
            if (insideZone) {
                // Upward movement is positive: -30px on a 1000px height gives 0.03, while -150px
                // would give 0.15 and is capped to 0.08.
                val fraction = (-dragAmount / size.height).coerceIn(-0.08f, 0.08f)
                onBrightnessChange(fraction)
            }
        }
    )
}
