/*
 * Lists the states a download can report through DownloadProgress.
 */
package com.meldenor.app.downloads

enum class DownloadStatus { Idle, Queued, Probing, Downloading, Paused, Completed, Failed }
