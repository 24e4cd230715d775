/*
 * Holds every argument for ControlsOverlay as a field and draws the overlay when invoked. This
 * lets the player build the overlay inline and call it at once. Most fields are values read at
 * construction, so a new instance is needed on each recomposition to show fresh positions.
 * menuOpen is the only mutable one: the overlay's dropdown reads and writes it.
 */
package com.meldenor.app.ui.screens.player

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.meldenor.app.data.api.dto.StreamQualityDto

class ControlsOverlayContent(
    val menuOpen: MutableState<Boolean>,
    val onAspect: () -> Unit,
    val onPlayPause: () -> Unit,
    val onForward: () -> Unit,
    val onRewind: () -> Unit,
    val onLock: () -> Unit,
    val positionMs: Long,
    val bufferedMs: Long,
    val durationMs: Long,
    val onSeek: (Long) -> Unit,
    val onToggleControls: () -> Unit,
    val title: String,
    val isPlaying: Boolean,
    val onSettings: () -> Unit,
    val streams: List<StreamQualityDto>,
    val selectedHeight: Int?,
    val onPickStream: (Int) -> Unit,
    val adMarkersMs: List<Long>,
    val mode: Int,
    val autoQuality: Boolean,
) {

    /**
     * The captured fields are passed on unchanged in declaration order.
     */
    @Composable
    operator fun invoke() {
        // The overlay takes its arguments by position, so the fields must stay in this order.
        ControlsOverlay(
            menuOpen,
            onAspect,
            onPlayPause,
            onForward,
            onRewind,
            onLock,
            positionMs,
            bufferedMs,
            durationMs,
            onSeek,
            onToggleControls,
            title,
            isPlaying,
            onSettings,
            streams,
            selectedHeight,
            onPickStream,
            adMarkersMs,
            mode,
            autoQuality,
        )
    }
}
