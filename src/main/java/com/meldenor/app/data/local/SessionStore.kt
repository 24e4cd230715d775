package com.meldenor.app.data.local

import android.content.Context
import android.provider.Settings
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.meldenor.app.data.api.dto.UserDto
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlin.jvm.internal.Ref

/**
 * Local session store backed by the session DataStore. Tokens are stored through
 * [TokenCipher]; a value that is not yet protected is re-protected when it is read.
 */
class SessionStore(private val context: Context) {

    data class TokenSnapshot(
        val accessToken: String?,
        val refreshToken: String?,
    )

    // Serializes token reads and mutations (save/clear/updateTokens/applyRefresh/
    // clearIfAccessToken and the token getters) within this process.
    private val tokenLock = Mutex()

    /**
     * Extra fields in stored user JSON are ignored instead of failing the decode.
     */
    internal val json = Json { ignoreUnknownKeys = true }

    val tokenFlow: Flow<String?> = context.sessionDataStore.data.map { prefs ->
        prefs[Keys.ACCESS]?.let { TokenCipher.reveal(it) }
    }

    val userFlow: Flow<UserDto?> = context.sessionDataStore.data.map { prefs ->
        prefs[Keys.USER]?.let {
            // Stored JSON that fails to decode yields null rather than throwing.
            runCatching { json.decodeFromString(UserDto.serializer(), it) }.getOrNull()
        }
    }

    // In-memory copy of the access token; written and read under tokenLock.
    @Volatile private var cachedAccess: String? = null

    suspend fun save(accessToken: String, refreshToken: String?, user: UserDto) {
        tokenLock.withLock {
            context.sessionDataStore.edit { prefs -> saveEdit(prefs, accessToken, refreshToken, this, user) }
            // The cache holds the plain token, while the store holds the protected form.
            cachedAccess = accessToken
        }
    }

    /**
     * Passing null for the refresh token deletes the stored refresh token, so this leaves only an
     * access token.
     */
    suspend fun updateAccessToken(accessToken: String) = updateTokens(accessToken, null)

    suspend fun updateUser(user: UserDto) {
        context.sessionDataStore.edit { prefs ->
            prefs[Keys.USER] = json.encodeToString(UserDto.serializer(), user)
        }
    }

    /** Stores the challenge together with the normalized email; a single slot. */
    suspend fun saveSignupChallenge(email: String, challenge: String?) {
        context.sessionDataStore.edit { prefs -> saveSignupChallengeEdit(prefs, email, challenge) }
    }

    /** Returns the stored challenge only if it was saved for this email. */
    suspend fun signupChallenge(email: String): String? {
        val prefs = context.sessionDataStore.data.first()
        // Both sides are trimmed and lowercased, so case and surrounding spaces in the email do
        // not matter. A challenge saved for another email yields null.
        return prefs[Keys.SIGNUP_CHALLENGE]?.takeIf { prefs[Keys.SIGNUP_EMAIL] == email.trim().lowercase() }
    }

    suspend fun clear() {
        tokenLock.withLock {
            // Signup state goes with the session. LAST_NOTIFICATION and the fallback device id are
            // kept.
            context.sessionDataStore.edit { prefs ->
                prefs.remove(Keys.ACCESS)
                prefs.remove(Keys.REFRESH)
                prefs.remove(Keys.USER)
                prefs.remove(Keys.SIGNUP_EMAIL)
                prefs.remove(Keys.SIGNUP_CHALLENGE)
            }
            cachedAccess = null
        }
    }

    /** `null` deletes a token. */
    suspend fun updateTokens(accessToken: String?, refreshToken: String?) {
        tokenLock.withLock {
            context.sessionDataStore.edit { prefs ->
                if (accessToken == null) prefs.remove(Keys.ACCESS)
                else prefs[Keys.ACCESS] = TokenCipher.protect(accessToken)
                if (refreshToken == null) prefs.remove(Keys.REFRESH)
                else prefs[Keys.REFRESH] = TokenCipher.protect(refreshToken)
            }
            // Keep the in-memory fast path coherent with what we just wrote; otherwise the next
            // getAccessToken() would hand back the old access token.
            cachedAccess = accessToken
        }
    }

    /** Refresh commit guarded by the exact refresh token it was made with; the token check and write are atomic, so neither a logout nor a newer login can then be reverted by a late rotated pair. */
    suspend fun applyRefresh(expectedRefreshToken: String, accessToken: String, refreshToken: String?, user: UserDto?): Boolean = tokenLock.withLock {
        val applied = Ref.BooleanRef()
        // The stored token is compared inside the same edit that writes, so the check and the
        // write are one transaction. If no refresh token is stored, null never equals expected, so
        // nothing is written and false is returned.
        context.sessionDataStore.edit { prefs ->
            applyRefreshEdit(prefs, expectedRefreshToken, accessToken, refreshToken, user, this, applied)
        }
        // A rejected refresh leaves the cache alone, because it belongs to whichever session is
        // now stored.
        if (applied.element) cachedAccess = accessToken
        applied.element
    }

    /** Clears the session only if the stored access token is still [expected]. */
    suspend fun clearIfAccessToken(expected: String) {
        tokenLock.withLock {
            var cleared = false
            context.sessionDataStore.edit { prefs ->
                if (prefs[Keys.ACCESS]?.let(TokenCipher::reveal) == expected) {
                    prefs.remove(Keys.ACCESS)
                    prefs.remove(Keys.REFRESH)
                    prefs.remove(Keys.USER)
                    prefs.remove(Keys.SIGNUP_EMAIL)
                    prefs.remove(Keys.SIGNUP_CHALLENGE)
                    cleared = true
                }
            }
            // When another session has replaced the tokens, neither the store nor the cache
            // changes.
            if (cleared) cachedAccess = null
        }
    }

    /** Reads and reveals a token; a value that is not yet protected is re-protected in place. */
    private suspend fun readToken(key: Preferences.Key<String>): String? {
        val stored = context.sessionDataStore.data.first()[key] ?: return null
        val plain = TokenCipher.reveal(stored)
        // The rewrite happens only when reveal succeeded and the value is not already protected.
        // The edit writes only if the value still equals what was read, so a token saved in
        // between is kept.
        if (plain != null && !TokenCipher.isProtected(stored)) {
            // Legacy plaintext: re-encrypt in place.
            context.sessionDataStore.edit { prefs -> readTokenEdit(prefs, key, stored, plain) }
        }
        return plain
    }

    suspend fun getAccessToken(): String? = tokenLock.withLock {
        // A cache hit skips DataStore, so every path that writes Keys.ACCESS must also set
        // cachedAccess under tokenLock, or this returns an outdated token.
        cachedAccess?.let { return@withLock it }
        readToken(Keys.ACCESS)?.also { cachedAccess = it }
    }

    suspend fun getRefreshToken(): String? = tokenLock.withLock { readToken(Keys.REFRESH) }

    /** Both tokens under ONE lock: reading them one at a time can mix two sessions across an interleaved `clear`+`save`. */
    suspend fun getTokenSnapshot(): TokenSnapshot = tokenLock.withLock {
        // One `data` snapshot read inline; getAccessToken/getRefreshToken would take this non-reentrant lock again.
        val prefs = context.sessionDataStore.data.first()
        // A token that reveal cannot read comes back as null in the snapshot.
        TokenSnapshot(prefs[Keys.ACCESS]?.let { TokenCipher.reveal(it) }, prefs[Keys.REFRESH]?.let { TokenCipher.reveal(it) })
    }

    suspend fun getUser(): UserDto? {
        val raw = context.sessionDataStore.data.first().get(Keys.USER) ?: return null
        return runCatching { json.decodeFromString(UserDto.serializer(), raw) }.getOrNull()
    }

    suspend fun getLastSeenNotificationId(): Int? =
        context.sessionDataStore.data.first().get(Keys.LAST_NOTIFICATION)

    suspend fun setLastSeenNotificationId(id: Int) {
        context.sessionDataStore.edit { setLastSeenNotificationIdEdit(it, id) }
    }

    /** Returns ANDROID_ID, or a generated id kept in the session store when ANDROID_ID is
     *  missing, blank or the known non-unique value. */
    fun getDeviceId(): String {
        val raw = runCatching {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }.getOrNull()
        // A known non-unique ANDROID_ID value, not usable as an identity.
        if (!raw.isNullOrBlank() && raw != "9774d56d682e549c") return raw
        // runBlocking blocks the calling thread until the DataStore read and any write finish.
        return runBlocking {
            val key = stringPreferencesKey("fallback_device_id")
            val existing = context.sessionDataStore.data.first()[key]
            // The generated id is reused on later calls. clear() does not remove
            // fallback_device_id, so the id survives logout.
            if (!existing.isNullOrBlank()) return@runBlocking existing
            val generated = UUID.randomUUID().toString()
            // The edit runs as one transaction, so a concurrent call keeps the id stored first.
            context.sessionDataStore.edit { getDeviceIdEdit(it, key, generated) }[key] ?: generated
        }
    }

    /**
     * These strings are the persisted key names. Renaming one makes existing stored values
     * unreachable.
     */
    internal object Keys {
        val ACCESS = stringPreferencesKey("access_token")
        val REFRESH = stringPreferencesKey("refresh_token")
        val USER = stringPreferencesKey("user_json")
        val LAST_NOTIFICATION = intPreferencesKey("last_seen_notification_id")
        val SIGNUP_EMAIL = stringPreferencesKey("signup_email")
        val SIGNUP_CHALLENGE = stringPreferencesKey("signup_challenge")
    }
}
