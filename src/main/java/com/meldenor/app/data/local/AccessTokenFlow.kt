package com.meldenor.app.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Maps stored prefs to the decrypted access token. */
internal fun accessTokenFlow(source: Flow<Preferences>): Flow<String?> =
    source.map { it[SessionStore.Keys.ACCESS]?.let(TokenCipher::reveal) }
