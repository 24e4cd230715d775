package com.meldenor.app.downloads

/**
 * Snapshot of device storage: total, free and the app's own bytes.
 */
data class StorageInfo(
    val totalBytes: Long,
    val freeBytes: Long,
    val appBytes: Long,
) {
    /** 0f..1f — fraction of device storage currently used. */
    val usedFraction: Float
        get() = if (totalBytes <= 0L) 0f else ((totalBytes - freeBytes).toFloat() / totalBytes).coerceIn(0f, 1f)

    /** 0f..1f — share of device storage attributed to the app. */
    val appFraction: Float
        get() = if (totalBytes <= 0L) 0f else (appBytes.toFloat() / totalBytes).coerceIn(0f, 1f)

    /** True when free space is known and under 2 GB. */
    val isTight: Boolean
        get() = freeBytes in 1L until (2L * 1024 * 1024 * 1024)
}
