package com.meldenor.app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import kotlin.math.roundToInt

/** Shrinks a picked image before upload, so a large photo never leaves the phone at full size. */
object ImageShrink {
    /**
     * Decodes [uri], scales it so its longest side is at most [maxDim] and writes it as a JPEG into
     * the cache folder. Null when the image cannot be read or decoded. Runs blocking I/O: call it
     * off the main thread.
     */
    fun toJpeg(context: Context, uri: Uri, maxDim: Int): File? = runCatching {
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        // Power-of-two subsampling keeps the decoded bitmap small; the exact scale follows below.
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxDim) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        val decoded = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) } ?: return null
        val longest = maxOf(decoded.width, decoded.height)
        val bitmap = if (longest <= maxDim) decoded else {
            val f = maxDim.toFloat() / longest
            Bitmap.createScaledBitmap(
                decoded,
                (decoded.width * f).roundToInt().coerceAtLeast(1),
                (decoded.height * f).roundToInt().coerceAtLeast(1),
                true,
            )
        }
        val out = File.createTempFile("shrink_", ".jpg", context.cacheDir)
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 85, it) }
        out
    }.getOrNull()
}
