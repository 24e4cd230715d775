package com.meldenor.app.data.local

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

/** Applies the fresh-id write of a [SessionStore.getDeviceId] edit. */
internal fun getDeviceIdEdit(
    p: MutablePreferences,
    key: Preferences.Key<String>,
    fresh: String,
) {
    // Unconditional write; any value already under key is replaced.
    p[key] = fresh
}
