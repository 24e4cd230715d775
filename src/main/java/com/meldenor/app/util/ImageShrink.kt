package com.meldenor.app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import kotlin.math.max

/** Shrinks a picked image for upload. Blocking: call it off the main thread. */
object ImageShrink {
    /**
     * Decodes [uri], scales it so its longest side is at most [maxDim] pixels and writes it as a JPEG
     * into the cache directory. Null when the image cannot be read or written.
     */
    fun toJpeg(context: Context, uri: Uri, maxDim: Int): File? = runCatching {
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        // A power-of-two sample size keeps the decoded bitmap small; the exact size comes from scaling.
        var sample = 1
        while (max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxDim) sample *= 2
        val opts = BitmapFactory.Options().apply { inSampleSize = sample }
        val bitmap = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) } ?: return null
        val longest = max(bitmap.width, bitmap.height)
        val scaled = if (longest <= maxDim) bitmap
            else Bitmap.createScaledBitmap(bitmap, bitmap.width * maxDim / longest, bitmap.height * maxDim / longest, true)
        val out = File.createTempFile("shrink_", ".jpg", context.cacheDir)
        out.outputStream().use { scaled.compress(Bitmap.CompressFormat.JPEG, 85, it) }
        out
    }.getOrNull()
}
