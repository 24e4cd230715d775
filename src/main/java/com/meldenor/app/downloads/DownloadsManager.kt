package com.meldenor.app.downloads

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private const val STREAM_TYPE_FILE = "MP4"
private const val TAG = "DownloadsManager"

// Preferences DataStore that persists the downloads entries.
internal val Context.downloadsStore: DataStore<Preferences> by preferencesDataStore(name = "tc_downloads")

/**
 * Entries are lowercase with no leading dot; Set lookup is case-sensitive, so "MP4" or ".mp4"
 * would miss.
 */
internal val VIDEO_EXTENSIONS = setOf("mp4", "m4v", "mkv", "webm")
internal val SUBTITLE_EXTENSIONS = setOf("srt", "vtt", "ass", "ssa", "ttml")
