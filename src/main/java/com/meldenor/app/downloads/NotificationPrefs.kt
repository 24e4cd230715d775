/*
 * Keeps the on/off setting for download notifications in a Preferences DataStore and treats a
 * missing key as enabled. Callers can observe the setting as a Flow, read it once from a
 * coroutine, or change it.
 */
package com.meldenor.app.downloads

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

internal val Context.notifPrefsStore: DataStore<Preferences>
    by preferencesDataStore(name = "tc_notification_prefs")

object NotificationPrefs {

    private val KEY_ENABLED = booleanPreferencesKey("download_notifications_enabled")
    // Used whenever the key was never written, so notifications stay on until the user turns them
    // off.
    private const val DEFAULT = true

    fun enabledFlow(context: Context): Flow<Boolean> =
        context.notifPrefsStore.data.map { it[KEY_ENABLED] ?: DEFAULT }

    // Takes only the first snapshot and suspends until the store has loaded.
    suspend fun isEnabled(context: Context): Boolean =
        context.notifPrefsStore.data.first()[KEY_ENABLED] ?: DEFAULT

    suspend fun setEnabled(context: Context, enabled: Boolean) {
        // Suspends until the edit has been written to disk.
        context.notifPrefsStore.edit { it[KEY_ENABLED] = enabled }
    }
}
