/*
 * Holds immutable downloads-screen state: entries, active, paused and queued lists, and a byte
 * total.
 */
package com.meldenor.app.ui.viewmodel

import com.meldenor.app.downloads.ActiveDownloadInfo
import com.meldenor.app.downloads.DownloadEntry
import com.meldenor.app.downloads.PausedDownloadState
import com.meldenor.app.downloads.QueuedDownload

/**
 * Defaults are empty lists and zero bytes, giving an empty screen.
 */
data class DownloadsUi(
    val items: List<DownloadEntry> = emptyList(),
    // Snapshot of in-progress downloads.
    val active: List<ActiveDownloadInfo> = emptyList(),
    // Paused downloads.
    val paused: List<PausedDownloadState> = emptyList(),
    // Downloads waiting to start.
    val queued: List<QueuedDownload> = emptyList(),
    val totalSizeBytes: Long = 0L,
)
