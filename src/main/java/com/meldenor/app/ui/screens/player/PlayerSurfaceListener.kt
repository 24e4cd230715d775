package com.meldenor.app.ui.screens.player

import android.graphics.SurfaceTexture
import android.view.TextureView
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer

/**
 * Binds the ExoPlayer video surface to the TextureView and
 * re-applies the AR transform on size changes.
 */
class PlayerSurfaceListener(
    private val exoPlayer: ExoPlayer,
    private val tv: TextureView,
    private val surfaceWidthPx: MutableIntState,
    private val surfaceHeightPx: MutableIntState,
    private val textureViewRef: MutableState<TextureView?>,
    private val videoSize: MutableState<VideoSize>,
    private val prefs: State<PlayerPrefs>,
) : TextureView.SurfaceTextureListener {

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, w: Int, h: Int) {
        surfaceWidthPx.intValue = w
        surfaceHeightPx.intValue = h
        // Bind the player only once the surface exists, then publish the bound view.
        exoPlayer.setVideoTextureView(tv)
        // The player takes the view's surface listener over, so later size changes come from the
        // view's layout, which the surface follows.
        tv.addOnLayoutChangeListener { _, l, t, r, b, _, _, _, _ -> onSurfaceTextureSizeChanged(surface, r - l, b - t) }
        textureViewRef.value = tv
        // Uses the current video size and aspect mode, which may change later.
        applyMatrix(tv, w, h, videoSize.value.width, videoSize.value.height, prefs.value.aspectMode)
    }
    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, w: Int, h: Int) {
        surfaceWidthPx.intValue = w
        surfaceHeightPx.intValue = h
        // Re-run the transform so the aspect mode holds at the new surface size.
        applyMatrix(tv, w, h, videoSize.value.width, videoSize.value.height, prefs.value.aspectMode)
    }
    /**
     * Returning true lets the TextureView release the SurfaceTexture itself.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = true
    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) = Unit
}
