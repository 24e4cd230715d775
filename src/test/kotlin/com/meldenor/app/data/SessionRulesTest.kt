/*
 * Tests SessionStore's token storage and ApiClient.renewSnapshot, the decision of how to replace
 * an expired access token. renewSnapshot takes the stale access token, a snapshot of the stored
 * tokens, a refresh function and an apply function. It answers Fresh, Unavailable or Rejected. The
 * renewal cases compare tokens by the sub and sid claims of unsigned tokens built by jwt. Each
 * test starts from a cleared store, prepared in setUp.
 */
package com.meldenor.app.data

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.data.api.ApiClient.Renewal
import com.meldenor.app.data.api.dto.TokenResponse
import com.meldenor.app.data.api.dto.UserDto
import com.meldenor.app.data.local.SessionStore
import com.meldenor.app.data.local.sessionDataStore
import java.util.Base64
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

/** The rules that keep the session alive: the token store and the refresh decision. */
@RunWith(RobolectricTestRunner::class)
class SessionRulesTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    /**
     * A new store is made before each test and cleared, so no token from an earlier test is read
     * back.
     */
    private lateinit var store: SessionStore

    @Before
    fun setUp() = runBlocking {
        store = SessionStore(context)
        store.clear()
    }

    @Test
    fun savedTokensAreProtectedAtRestAndReadBack() = runBlocking {
        store.save("access-1", "refresh-1", UserDto(7))
        // This reads the raw DataStore value under the key "access_token", bypassing SessionStore,
        // to show the token is not stored as plain text.
        val raw = context.sessionDataStore.data.first()[stringPreferencesKey("access_token")]!!
        assertFalse(raw.contains("access-1"))
        // A fresh SessionStore instance reads the token back, so the value is decoded from storage
        // and not from the first store's memory.
        assertEquals("access-1", SessionStore(context).getAccessToken())
        assertEquals("refresh-1", store.getRefreshToken())
        assertEquals(7, store.getUser()?.id)
    }

    @Test
    fun legacyPlainTokenIsReadAndProtectedInPlace() = runBlocking {
        // The plain value is written straight into DataStore, as older storage would have left it.
        context.sessionDataStore.edit { it[stringPreferencesKey("refresh_token")] = "plain-refresh" }
        assertEquals("plain-refresh", store.getRefreshToken())
        val raw = context.sessionDataStore.data.first()[stringPreferencesKey("refresh_token")]!!
        // After one read, the raw value is no longer the plain text, so reading also rewrites the
        // token in protected form.
        assertFalse(raw == "plain-refresh")
    }

    @Test
    fun applyRefreshOnlyReplacesTheSessionItWasMadeFor() = runBlocking {
        store.save("old-access", "old-refresh", UserDto(1))
        // The first argument is compared with the stored refresh token. "other-refresh" does not
        // match, so nothing changes and the call returns false.
        assertFalse(store.applyRefresh("other-refresh", "new-access", "new-refresh", null))
        assertEquals("old-access", store.getAccessToken())
        assertTrue(store.applyRefresh("old-refresh", "new-access", "new-refresh", null))
        assertEquals("new-access", store.getAccessToken())
        assertEquals("new-refresh", store.getRefreshToken())
        // Passing null for the user keeps the stored user, id 1.
        assertEquals(1, store.getUser()?.id)
    }

    @Test
    fun clearIfAccessTokenLeavesANewerSessionAlone() = runBlocking {
        store.save("a1", "r1", UserDto(1))
        // "stale" is not the stored access token, so the session stays.
        store.clearIfAccessToken("stale")
        assertEquals("a1", store.getAccessToken())
        store.clearIfAccessToken("a1")
        assertNull(store.getAccessToken())
        assertNull(store.getRefreshToken())
    }

    @Test
    fun renewalUsesAnotherRequestsTokenOfTheSameSession() = runBlocking {
        // Both tokens carry sub 5 and sid s1 and differ only in n. They are different strings that
        // belong to the same session.
        val stale = jwt("5", "s1")
        val current = jwt("5", "s1", "later")
        var asked = false
        // The stored access token differs from the stale one and has the same sub and sid. It is
        // returned as Fresh without calling refresh, and asked staying false proves that.
        val r = ApiClient.renewSnapshot(stale, SessionStore.TokenSnapshot(current, "r"), { asked = true; null }, { _, _ -> true })
        assertEquals(Renewal.Fresh(current), r)
        assertFalse(asked)
        // Stored tokens of another user and session (sub 6, sid s9) are not used, and with refresh
        // answering null the result is Unavailable.
        val other = ApiClient.renewSnapshot(stale, SessionStore.TokenSnapshot(jwt("6", "s9"), "r"), { null }, { _, _ -> true })
        assertEquals(Renewal.Unavailable, other)
    }

    @Test
    fun renewalRefreshesOnceAndKeepsOnlyTokensOfTheSameIdentity() = runBlocking {
        val stale = jwt("5", "s1")
        val snap = SessionStore.TokenSnapshot(stale, "r1")
        var appliedWith: String? = null
        val fresh = jwt("5", "s1", "new")
        // The stored token equals the stale one, so refresh runs, and apply receives the
        // snapshot's refresh token "r1", which identifies the session being replaced.
        val ok = ApiClient.renewSnapshot(stale, snap, { TokenResponse(fresh, "r2") }, { r, _ -> appliedWith = r; true })
        assertEquals(Renewal.Fresh(fresh), ok)
        assertEquals("r1", appliedWith)
        // A refreshed token with another sub (9) is discarded as Unavailable, even though apply
        // would accept it.
        assertEquals(Renewal.Unavailable, ApiClient.renewSnapshot(stale, snap, { TokenResponse(jwt("9", "s1"), "r2") }, { _, _ -> true }))
        assertEquals(Renewal.Unavailable, ApiClient.renewSnapshot(stale, snap, { TokenResponse(fresh, "r2") }, { _, _ -> false }))
        // A snapshot with no refresh token gives Rejected.
        assertEquals(Renewal.Rejected, ApiClient.renewSnapshot(stale, SessionStore.TokenSnapshot(stale, null), { null }, { _, _ -> true }))
    }

    @Test
    fun onlyAnAuthorizationRefusalEndsTheSession() = runBlocking {
        val stale = jwt("5", "s1")
        val snap = SessionStore.TokenSnapshot(stale, "r1")
        // Builds a refresh function that fails with the given HTTP status, as retrofit would
        // report it.
        fun failing(code: Int): suspend (String) -> TokenResponse? = { throw HttpException(Response.error<Any>(code, "".toResponseBody())) }
        assertEquals(Renewal.Rejected, ApiClient.renewSnapshot(stale, snap, failing(401), { _, _ -> true }))
        assertEquals(Renewal.Rejected, ApiClient.renewSnapshot(stale, snap, failing(403), { _, _ -> true }))
        assertEquals(Renewal.Unavailable, ApiClient.renewSnapshot(stale, snap, failing(503), { _, _ -> true }))
        assertEquals(Renewal.Unavailable, ApiClient.renewSnapshot(stale, snap, { throw java.io.IOException("down") }, { _, _ -> true }))
        // 429, too many requests, counts as temporary like 503, so only 401 and 403 end the
        // session.
        assertEquals(Renewal.Unavailable, ApiClient.classifyRefreshFailure(429))
    }

    companion object {
        /**
         * Builds a token with a JSON header and payload in unpadded URL-safe Base64 and the
         * literal signature "sig". The salt goes into n, so two calls with the same sub and sid
         * can differ.
         */
        fun jwt(sub: String, sid: String, salt: String = ""): String {
            val enc = Base64.getUrlEncoder().withoutPadding()
            val header = enc.encodeToString("""{"alg":"HS256"}""".toByteArray())
            val payload = enc.encodeToString("""{"sub":"$sub","sid":"$sid","n":"$salt"}""".toByteArray())
            return "$header.$payload.sig"
        }
    }
}
