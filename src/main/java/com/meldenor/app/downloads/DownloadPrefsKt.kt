@file:JvmName("DownloadPrefsKt")

package com.meldenor.app.downloads

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences

/**
 * Declared at top level so this file has only one DataStore.
 */
internal val Context.downloadPrefsStore: DataStore<Preferences> by preferencesDataStore(name = "tc_download_prefs")
