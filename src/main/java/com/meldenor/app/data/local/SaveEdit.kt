/*
 * Writes a login session into one preferences edit, storing tokens through TokenCipher.protect and
 * the user as JSON via the store's serializer.
 */
package com.meldenor.app.data.local

import androidx.datastore.preferences.core.MutablePreferences
import com.meldenor.app.data.api.dto.UserDto

/** Applies a [SessionStore.save] edit — persist the encrypted tokens and the user. */
internal fun saveEdit(
    p: MutablePreferences,
    accessToken: String,
    refreshToken: String?,
    store: SessionStore,
    user: UserDto,
) {
    p[SessionStore.Keys.ACCESS] = TokenCipher.protect(accessToken)
    // Null removes the old refresh token rather than keeping it.
    if (refreshToken != null) p[SessionStore.Keys.REFRESH] = TokenCipher.protect(refreshToken)
    else p.remove(SessionStore.Keys.REFRESH)
    p[SessionStore.Keys.USER] = store.json.encodeToString(UserDto.serializer(), user)
}
