package com.meldenor.app.ui.screens.player

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * User-tweakable player preferences that should persist across launches:
 * the picked aspect ratio and the subtitle appearance (size / colour /
 * background / edge / position).
 */
object PlayerPrefsStore {

    /**
     * Saved values are found by these key names, so renaming one makes its value read as the
     * default.
     */
    private val KEY_ASPECT: Preferences.Key<Int> = intPreferencesKey("aspect_mode")

    /** Subtitle font size, stored as a fraction. */
    private val KEY_SUB_SIZE: Preferences.Key<Float> = floatPreferencesKey("subtitle_size")

    /** Index of the subtitle colour. */
    private val KEY_SUB_COLOR: Preferences.Key<Int> = intPreferencesKey("subtitle_color")

    /** Index of the subtitle background style. */
    private val KEY_SUB_BG: Preferences.Key<Int> = intPreferencesKey("subtitle_bg")

    /** Index of the subtitle edge style. */
    private val KEY_SUB_EDGE: Preferences.Key<Int> = intPreferencesKey("subtitle_edge")

    /** Subtitle position as a fraction; clamped to 0..0.35 when written. */
    private val KEY_SUB_POSITION: Preferences.Key<Float> = floatPreferencesKey("subtitle_position")

    /**
     * Emits a new PlayerPrefs on every store change. Absent keys read as defaults: size 0.055,
     * position 0.04, indices 0.
     */
    fun flow(context: Context): Flow<PlayerPrefs> =
        context.playerPrefsStore.data.map { it.toPrefs() }

    /** Unknown aspect ids fall back to 0. */
    internal fun Preferences.toPrefs(): PlayerPrefs = PlayerPrefs(
        (this[KEY_ASPECT] ?: 0)
            .takeIf { id -> ASPECT_MODES.any { it.id == id } } ?: 0,
        this[KEY_SUB_SIZE] ?: 0.055f,
        this[KEY_SUB_COLOR] ?: 0,
        this[KEY_SUB_BG] ?: 0,
        this[KEY_SUB_EDGE] ?: 0,
        this[KEY_SUB_POSITION] ?: 0.04f,
    )

    /**
     * The mode is stored unchecked. An id missing from ASPECT_MODES is kept on disk but read back
     * as 0.
     */
    suspend fun setAspect(context: Context, mode: Int) {
        context.playerPrefsStore.edit { it[KEY_ASPECT] = mode }
    }

    /**
     * Unlike position, the size is stored without clamping.
     */
    suspend fun setSubtitleSize(context: Context, fraction: Float) {
        context.playerPrefsStore.edit { it[KEY_SUB_SIZE] = fraction }
    }

    suspend fun setSubtitleColor(context: Context, idx: Int) {
        context.playerPrefsStore.edit { it[KEY_SUB_COLOR] = idx }
    }

    suspend fun setSubtitleBg(context: Context, idx: Int) {
        context.playerPrefsStore.edit { it[KEY_SUB_BG] = idx }
    }

    suspend fun setSubtitleEdge(context: Context, idx: Int) {
        context.playerPrefsStore.edit { it[KEY_SUB_EDGE] = idx }
    }

    /**
     * Out-of-range input is saved as the nearest bound, so 0.5 is stored as 0.35 and -0.1 as 0.
     * Reads do not clamp again.
     */
    suspend fun setSubtitlePosition(context: Context, fraction: Float) {
        context.playerPrefsStore.edit { it[KEY_SUB_POSITION] = fraction.coerceIn(0f, 0.35f) }
    }
}
