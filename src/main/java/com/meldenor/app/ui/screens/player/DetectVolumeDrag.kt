/*
 * Turns vertical drags into volume steps. Each move is sent to onVolumeChange as a clamped
 * fraction of the height, and drags starting in the top 14% are ignored.
 */
package com.meldenor.app.ui.screens.player

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectVolumeDrag(
    onVolumeChange: (Float) -> Unit,
) {
    val topZone = size.height * 0.14f  // Start threshold

    // Reset to true when a gesture ends or is cancelled; onDragStart decides it for each new drag.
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
                // A 40px upward move on an 800px height yields 0.05, and larger moves stop at
                // 0.08.
                val fraction = (-dragAmount / size.height).coerceIn(-0.08f, 0.08f)
                onVolumeChange(fraction)
            }
        }
    )
}
