package com.meldenor.app.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

/**
 * Disposable that removes the [SubtitleCueListener] when the
 * Composable leaves the composition.
 */
class SubtitleListenerDisposable(
    private val player: ExoPlayer,
    private val listener: SubtitleCueListener,
) : DisposableEffectResult {
    /**
     * Stops cue delivery once the host view leaves the composition.
     */
    override fun dispose() = player.removeListener(listener)
}
