package com.meldenor.app.data.local

import androidx.datastore.preferences.core.MutablePreferences
import kotlin.jvm.internal.Ref

/**
 * Applies a [SessionStore.clearIfAccessToken] edit — clears the session only
 * iff the stored access token still matches [expected].
 */
internal fun clearIfAccessTokenEdit(p: MutablePreferences, expected: String, cleared: Ref.BooleanRef) {
    // A missing access token reveals as null, never equal to expected.
    val storedAccess = p[SessionStore.Keys.ACCESS]?.let(TokenCipher::reveal)
    // Clears nothing unless the stored token still matches.
    if (storedAccess == expected) {
        p.clear()
        cleared.element = true
    }
}
