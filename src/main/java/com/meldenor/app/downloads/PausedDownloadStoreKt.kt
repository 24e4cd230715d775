@file:JvmName("PausedDownloadStoreKt")

package com.meldenor.app.downloads

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * DataStore Preferences extension instance holding the paused downloads, stored as `tc_paused_downloads`.
 */
internal val Context.pausedStore: DataStore<Preferences> by preferencesDataStore(name = "tc_paused_downloads")
