package com.meldenor.app.downloads

import android.content.Context

/**
 * Persists a paused-download snapshot, exactly as FileTransferSnapshotSaveA does.
 */
internal class FileTransferSnapshotSaveB(
    private val context: Context,
    private val snap: PausedDownloadState
) {
    suspend fun run() { PausedDownloadStore.save(context, snap) }
}
