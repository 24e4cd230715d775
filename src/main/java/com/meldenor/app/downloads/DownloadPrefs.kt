/*
 * Keeps the preferred download height in a Preferences DataStore, readable as a live Flow or a
 * one-shot suspending value and written by a suspending edit; an unset key reads as HEIGHT_BEST.
 */
package com.meldenor.app.downloads

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

internal val Context.downloadPrefsStore: DataStore<Preferences> by preferencesDataStore(name = "tc_download_prefs")

/** تفضيلات التنزيل الحالية — مثل الجودة المفضّلة. */
object DownloadPrefs {
    private val KEY_HEIGHT = intPreferencesKey("download_quality_height")

    /** 0 = الأعلى المتاح. */
    const val HEIGHT_BEST = 0

    val OPTIONS = listOf(
        HEIGHT_BEST to "الأعلى",
        720 to "720p",
        480 to "480p",
        360 to "360p",
    )

    fun heightFlow(context: Context): Flow<Int> =
        context.downloadPrefsStore.data.map { it[KEY_HEIGHT] ?: HEIGHT_BEST }

    // Takes only the first snapshot, so unlike heightFlow it does not follow later changes.
    suspend fun height(context: Context): Int =
        context.downloadPrefsStore.data.first()[KEY_HEIGHT] ?: HEIGHT_BEST

    suspend fun setHeight(context: Context, height: Int) {
        // Any Int is stored as given; it is not checked against OPTIONS.
        context.downloadPrefsStore.edit { it[KEY_HEIGHT] = height }
    }
}
