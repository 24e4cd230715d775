package com.meldenor.app.data.local

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

/**
 * Applies a [SessionStore] token read's encrypt-back edit — only rewrite the
 * slot with the encrypted [clear] when it still holds exactly [stored].
 */
internal fun readTokenEdit(p: MutablePreferences, key: Preferences.Key<String>, stored: String, clear: String) {
    // Rewrites only if the slot still holds the exact raw value read; a newer value is kept.
    if (p[key] == stored) p[key] = TokenCipher.protect(clear)
}
