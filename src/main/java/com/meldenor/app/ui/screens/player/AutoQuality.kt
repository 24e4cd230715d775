package com.meldenor.app.ui.screens.player

import android.content.Context
import android.content.SharedPreferences
import com.meldenor.app.data.api.dto.StreamQualityDto

/**
 * Startup-quality memory: one remembered ceiling height (0 = Auto) kept in
 * shared preferences, used to pick the ceiling a player session opens with.
 */
object AutoQuality {

    /** Persisted value meaning "no explicit ceiling chosen yet". */
    const val AUTO = 0

    /** Ceiling used when no explicit one has been chosen. */
    const val DEFAULT_HEIGHT = 480

    private const val PREFS = "kovi_stream_quality"
    /**
     * Renaming this key or PREFS orphans stored picks, so users silently fall back to AUTO and
     * open at 480.
     */
    private const val KEY_CEILING = "manual_ceiling"

    /**
     * The same PREFS name is fetched on every call, so reads and writes share one preferences
     * instance.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The raw remembered ceiling: [AUTO] (0) until one is set. */
    fun manualCeiling(context: Context): Int = prefs(context).getInt(KEY_CEILING, AUTO)

    /**
     * Persist a ceiling pick (0 = Auto).
     */
    fun setManualCeiling(context: Context, height: Int) {
        // apply() updates the in-memory value at once, so a following manualCeiling read sees it,
        // but the disk write is asynchronous and failures are not reported.
        prefs(context).edit().putInt(KEY_CEILING, height).apply()
    }

    /**
     * The ceiling to open a session with: the remembered height when set, else
     * [DEFAULT_HEIGHT].
     */
    fun ceilingFor(context: Context): Int = startHeight(manualCeiling(context))

    /**
     * Resolve the ceiling to open a session with from the raw remembered [manual] value.
     */
    fun startHeight(manual: Int): Int = if (manual == AUTO) DEFAULT_HEIGHT else manual

    /**
     * Highest height in [qualities] strictly below [height], or null when there is none.
     * Entries with an unknown height (≤ 0) are ignored.
     */
    fun stepDown(qualities: List<StreamQualityDto>, height: Int): Int? =
        qualities.map { it.height }
            .filter { it in 1 until height }
            .maxOrNull()
}
