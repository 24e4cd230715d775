package com.meldenor.app.data.local

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

/** Applies the fresh-id write of a [SessionStore.getDeviceId] edit. */
internal fun getDeviceIdEdit(
    p: MutablePreferences,
    key: Preferences.Key<String>,
    fresh: String,
) {
    // Writes only when no id is stored yet; an id another call stored first is kept.
    if (p[key].isNullOrBlank()) p[key] = fresh
}
