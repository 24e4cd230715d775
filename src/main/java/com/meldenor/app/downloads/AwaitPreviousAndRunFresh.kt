package com.meldenor.app.downloads

import android.content.Context
import kotlinx.coroutines.Job

// Wait for `previous` to settle, then start the new download.
// Errors from `previous` are ignored — it only serves as a
// barrier before the new download starts.
internal suspend fun awaitPreviousAndRunFresh(
    context: Context,
    info: ActiveDownloadInfo,
    previous: Job?,
) {
    // A null `previous` skips the wait, so the fresh run starts at once.
    runCatching { previous?.join() }
    DownloadsManager.runFresh(context, info)
}
