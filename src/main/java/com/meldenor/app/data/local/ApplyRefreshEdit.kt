package com.meldenor.app.data.local

import androidx.datastore.preferences.core.MutablePreferences
import com.meldenor.app.data.api.dto.UserDto
import kotlin.jvm.internal.Ref

/**
 * Applies a [SessionStore.applyRefresh] edit — replace the access token (and a
 * non-blank refresh token) only while the stored refresh token is still
 * [expected], optionally updating the user.
 */
internal fun applyRefreshEdit(
    p: MutablePreferences,
    expected: String,
    access: String,
    refresh: String?,
    user: UserDto?,
    store: SessionStore,
    applied: Ref.BooleanRef,
) {
    // Compare-and-set: a missing or different stored refresh token leaves every key untouched and
    // applied false.
    if (p[SessionStore.Keys.REFRESH]?.let(TokenCipher::reveal) != expected) return
    p[SessionStore.Keys.ACCESS] = TokenCipher.protect(access)
    // A null or blank refresh keeps the current stored refresh token.
    if (!refresh.isNullOrBlank()) p[SessionStore.Keys.REFRESH] = TokenCipher.protect(refresh)
    user?.let { p[SessionStore.Keys.USER] = store.json.encodeToString(UserDto.serializer(), it) }
    applied.element = true
}
