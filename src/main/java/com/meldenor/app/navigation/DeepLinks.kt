package com.meldenor.app.navigation

import android.content.Intent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds a series id delivered through an Intent until navigation handles it.
 *
 * The intent shape is tiny — just a `series_id` extra, given as an integer,
 * long or numeric string.
 */
object DeepLinks {
    private val _pendingSeries = MutableStateFlow<Int?>(null)
    val pendingSeries: StateFlow<Int?> = _pendingSeries.asStateFlow()

    const val EXTRA_SERIES_ID = "series_id"

    /**
     * Reads a series id out of [intent]'s extras and removes that extra so
     * re-delivery doesn't re-navigate. Only positive ids are published.
     */
    fun consume(intent: Intent?) {
        if (intent == null) return
        val extras = intent.extras ?: return
        val id = extras.get(EXTRA_SERIES_ID).let { raw ->
            when (raw) {
                is Int -> raw
                is Long -> raw.toInt()
                is String -> raw.trim().toIntOrNull()
                else -> null
            }
        }
        // Removed even when the value didn't parse, so a bad extra is also dropped on re-delivery.
        intent.removeExtra(EXTRA_SERIES_ID)
        // A missing, zero, negative or unparsable id leaves any earlier pending id in place.
        if (id != null && id > 0) _pendingSeries.value = id
    }

    /**
     * StateFlow replays its current value to new collectors, so call this after navigating.
     */
    fun clear() {
        _pendingSeries.value = null
    }
}
