package com.meldenor.app.ui.screens.player

import android.graphics.Matrix
import android.view.TextureView

/**
 * Presentation-only scaling for the video surface. The aspect mode only changes how the decoded
 * frames are mapped onto the surface, never the stream itself. Scales are applied around the
 * surface centre.
 */
object VideoMatrix {

    fun compute(
        surfaceWidth: Int,
        surfaceHeight: Int,
        videoWidth: Int,
        videoHeight: Int,
        aspectModeId: Int,
    ): Matrix {
        val m = Matrix()
        // Any zero or negative size returns the identity matrix, so no aspect ratio is ever
        // computed with a zero divisor.
        if (surfaceWidth <= 0 || surfaceHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) return m
        val sw = surfaceWidth.toFloat()
        val sh = surfaceHeight.toFloat()
        // Example: a 1920x1080 video (1.78) on an 800x600 surface (1.33) in mode 0 gives scales
        // (1, 0.75), which letterboxes it.
        val (sx, sy) = scalesFor(aspectModeId, sw / sh, videoWidth.toFloat() / videoHeight)
        m.setScale(sx, sy, sw / 2f, sh / 2f)
        return m
    }

    private fun scalesFor(mode: Int, surfaceAspect: Float, videoAspect: Float): Pair<Float, Float> = when (mode) {
        // In the same case, mode 4 gives scales (1.33, 1) and crops the sides.
        4 -> if (videoAspect > surfaceAspect) { // fill: the overflowing axis is cropped
            videoAspect / surfaceAspect to 1f
        } else {
            1f to surfaceAspect / videoAspect
        }
        0 -> if (videoAspect > surfaceAspect) {
            1f to surfaceAspect / videoAspect // letterbox
        } else {
            videoAspect / surfaceAspect to 1f // pillarbox
        }
        else -> if (videoAspect > surfaceAspect) { // any other mode fits like mode 0
            1f to surfaceAspect / videoAspect // letterbox
        } else {
            videoAspect / surfaceAspect to 1f // pillarbox
        }
    }
}

/** Maps the decoded frames onto [tv] for the aspect mode [aspectModeId]. */
fun applyMatrix(tv: TextureView, surfaceWidth: Int, surfaceHeight: Int, videoWidth: Int, videoHeight: Int, aspectModeId: Int) {
    tv.setTransform(VideoMatrix.compute(surfaceWidth, surfaceHeight, videoWidth, videoHeight, aspectModeId))
}
