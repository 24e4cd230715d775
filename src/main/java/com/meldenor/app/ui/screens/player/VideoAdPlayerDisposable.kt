package com.meldenor.app.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

/** يُنظّف مشغّل الإعلان: يُزيل المستمع ويُحرّر العتاد. */
class VideoAdPlayerDisposable(
    private val player: ExoPlayer,
    private val listener: VideoAdLayerListener
) : DisposableEffectResult {
    override fun dispose() {
        // The listener is removed before release, so it is no longer attached while the player
        // shuts down.
        player.removeListener(listener)
        player.release()
    }
}
