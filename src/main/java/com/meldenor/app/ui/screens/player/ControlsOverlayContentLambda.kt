package com.meldenor.app.ui.screens.player

import androidx.compose.runtime.Composer

class ControlsOverlayContentLambda(
    val expanded: Boolean,
    val onBack: () -> Unit,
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
    val streams: List<Any?>,
    val selectedHeight: Int?,
    val onPickStream: (Any?) -> Unit,
    val subtitles: List<Any?>,
    val mode: Int,
    val page: Int,
    val count: Int,
) : Function2<Any?, Any?, Any?> {

    /**
     * Compose calls this with the Composer and the Int change flags. The captured fields are
     * passed on unchanged in declaration order. Any other argument types make the casts throw
     * ClassCastException.
     */
    override fun invoke(p1: Any?, p2: Any?): Any {
        return controlsOverlayContent(
            expanded,
            onBack,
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
            subtitles,
            mode,
            page,
            count,
            p1 as Composer,
            p2 as Int,
        )
    }
}
