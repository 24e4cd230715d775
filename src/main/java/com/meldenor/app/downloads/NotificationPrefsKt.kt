@file:JvmName("NotificationPrefsKt")

package com.meldenor.app.downloads

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The file name must stay the same, or previously saved preferences are no longer read.
 */
internal val Context.notifPrefsStore: DataStore<Preferences>
    by preferencesDataStore(name = "tc_notification_prefs")
