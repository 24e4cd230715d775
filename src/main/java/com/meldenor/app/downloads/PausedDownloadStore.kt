package com.meldenor.app.downloads

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.meldenor.app.debug.DebugLog
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * DataStore Preferences extension instance holding the paused downloads, stored as `tc_paused_downloads`.
 */
internal val Context.pausedStore: DataStore<Preferences> by preferencesDataStore(name = "tc_paused_downloads")

/**
 * DataStore-backed persistence for paused downloads.
 *
 * Key scheme: `paused_<episodeId>` — a single JSON blob per paused episode.
 *
 * Load: if the JSON fails to parse, null is returned instead of throwing.
 */
object PausedDownloadStore {

    private const val TAG = "PausedStore"
    private const val PREFIX = "paused_"

    private val json = Json {
        ignoreUnknownKeys = true  // tolerate fields this version doesn't know
        encodeDefaults = true
    }

    /**
     * For example, episode 42 maps to key "paused_42".
     */
    private fun keyFor(episodeId: Int) = stringPreferencesKey(PREFIX + episodeId)

    suspend fun save(context: Context, state: PausedDownloadState) {
        // Saving again for the same episode overwrites its entry, so each episode has at most one.
        context.pausedStore.edit { prefs ->
            prefs[keyFor(state.info.episodeId)] = json.encodeToString(state)
        }
        DebugLog.i(
            TAG,
            "save ep=${state.info.episodeId} reason=${state.reason} " +
                if (state.streamType == "HLS") "seg=${state.nextSegmentIndex}/${state.totalSegments}"
                else "bytes=${state.downloadedBytes}/${state.totalBytes}",
        )
    }

    suspend fun load(context: Context, episodeId: Int): PausedDownloadState? {
        // Reads one snapshot and does not keep observing.
        val prefs = context.pausedStore.data.first()
        val raw = prefs[keyFor(episodeId)] ?: return null
        // A blob that fails to parse yields null but stays stored; only delete removes it.
        return runCatching { json.decodeFromString<PausedDownloadState>(raw) }.getOrNull()
    }

    suspend fun delete(context: Context, episodeId: Int) {
        context.pausedStore.edit { prefs -> prefs.remove(keyFor(episodeId)) }
        DebugLog.i(TAG, "delete ep=$episodeId")
    }

    /** Observe the full set of paused downloads, keyed by episode id. Unparseable entries are skipped. */
    fun flow(context: Context): Flow<Map<Int, PausedDownloadState>> =
        context.pausedStore.data.map { prefs ->
            prefs.asMap().entries.asSequence()
                .mapNotNull { (k, v) ->
                    val name = k.name
                    if (!name.startsWith(PREFIX)) return@mapNotNull null
                    // Ids that do not parse as Int, such as out-of-range numbers, are skipped.
                    // Negative ids survive the round trip: "paused_-5" gives -5.
                    val id = name.removePrefix(PREFIX).toIntOrNull() ?: return@mapNotNull null
                    // Non-string values under the prefix are skipped.
                    val ser = v as? String ?: return@mapNotNull null
                    // An entry that fails to decode is left out of the map and stays stored.
                    id to (runCatching { json.decodeFromString<PausedDownloadState>(ser) }.getOrNull() ?: return@mapNotNull null)
                }
                .toMap()
        }
}
