package com.meldenor.app.downloads

// True once the download has completed, failed or gone idle.
internal fun isFinished(progress: DownloadProgress): Boolean =
    progress.status == DownloadStatus.Completed ||
        progress.status == DownloadStatus.Failed ||
        progress.status == DownloadStatus.Idle
