package com.meldenor.app.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

/**
 * Disposable that removes the player listener when the NetflixPlayer
 * Composable leaves the composition.
 */
class PlayerListenerDisposable(
    private val exoPlayer: ExoPlayer,
    private val listener: Player.Listener,
) : DisposableEffectResult {
    /**
     * Must be the same listener instance that was added, or it stays attached.
     */
    override fun dispose() = exoPlayer.removeListener(listener)
}
