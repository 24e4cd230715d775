package com.meldenor.app.downloads

import android.content.Context

// Drop the stored state of a paused download.
internal suspend fun deletePausedDownload(context: Context, episodeId: Int) {
    // Keyed only by episode id; nothing here checks that the download is actually paused.
    PausedDownloadStore.delete(context, episodeId)
}
