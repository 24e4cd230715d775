package com.meldenor.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

/** Applies a [SessionStore.clear] edit — clears all stored preferences. */
internal fun clearEdit(p: MutablePreferences) {
    // Removes every key in this store, not only the tokens.
    p.clear()
}
