/*
 * Wraps saving one paused-download snapshot to the store in a suspendable task.
 */
package com.meldenor.app.downloads

import android.content.Context

// Persists a paused-download snapshot.
internal class SavePausedStateTask(
    private val context: Context,
    private val snap: PausedDownloadState
) {
    suspend fun run() { PausedDownloadStore.save(context, snap) }
}
