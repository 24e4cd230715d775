package com.meldenor.app.downloads

/** Live progress snapshot. */
data class DownloadProgress(
    val episodeId: Int,
    val status: DownloadStatus,
    val progressPercent: Int = 0,
    val totalBytes: Long = 0L,
    val downloadedBytes: Long = 0L,
    val errorMessage: String? = null,
    /** سرعة التنزيل بالبايت/ثانية — 0 = غير معروفة. */
    val speedBytesPerSec: Long = 0L,
    /** زمن متبقٍّ بالثواني — 0 = غير معروف. */
    val etaSeconds: Int = 0,
    /** سبب الإيقاف، أو null. */
    val pauseReason: String? = null,
)
