package com.meldenor.app.downloads

import android.content.Context
import android.os.StatFs

/** يدمج مساحة الجهاز الكلية والمتاحة مع حجم تحميلات التطبيق في [StorageInfo]؛ وعند الفشل تُعاد أصفار لمساحة الجهاز. */
internal fun deviceStorage(context: Context, appBytes: Long): StorageInfo =
    runCatching { StatFs(context.filesDir.absolutePath) }
        .mapCatching {
            StorageInfo(
                it.totalBytes,
                it.availableBytes,
                appBytes,
            )
        }
        .getOrElse { StorageInfo(0, 0, appBytes) }

internal fun humanBytes(bytes: Long): String {
    if (bytes <= 0) return "0 م.ب"
    val units = listOf("بايت", "ك.ب", "م.ب", "غ.ب", "ت.ب")
    var v = bytes.toDouble()
    var i = 0
    // Stops at the last unit, so sizes past 1024 TB stay in TB.
    while (v >= 1024 && i < units.lastIndex) {
        v /= 1024
        i++
    }
    // Bytes and KB get no decimals; larger units get one below 100. For example, 1572864 bytes
    // gives "1.5 م.ب".
    val decimals = if (v >= 100 || i < 2) 0 else 1
    return "%.${decimals}f ".format(v) + units[i]
}
