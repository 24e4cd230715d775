package com.meldenor.app.downloads

import androidx.datastore.preferences.core.MutablePreferences

// Stores the serialized entries inside a DataStore edit.
internal fun writeEntriesEdit(prefs: MutablePreferences, raw: String) {
    // Overwrites any earlier value under this key; nothing is merged.
    prefs[DownloadsManager.keyMap] = raw
}
