/*
 * Calls the repositories directly against the stub backend. It covers Google sign-in from an ID
 * token, and keeping the session alive when the access token expires or the refresh is refused.
 * The store getter always reads the current session store. The refresh tests compare the saved
 * tokens before and after a single me() call.
 */
package com.meldenor.app.auth

import com.meldenor.app.BackendRule
import com.meldenor.app.PASSWORD
import com.meldenor.app.TestBackend
import com.meldenor.app.freshUser
import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.data.repository.AuthRepository
import com.meldenor.app.data.repository.UserRepository
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Google sign-in from the ID token on, and the session kept alive through refresh.php. */
@RunWith(RobolectricTestRunner::class)
class AuthSessionTest {
    @get:Rule val backend = BackendRule()
    /**
     * A getter, so each read asks ApiClient for the store in use.
     */
    private val store get() = ApiClient.sessionStore()

    @Test
    fun googleIdTokenSignsInAndSavesTheSession() = runBlocking {
        // URL-safe Base64 without padding, the encoding of JWT segments.
        val b64 = Base64.getUrlEncoder().withoutPadding()
        val payload = b64.encodeToString("""{"email":"google.sign-in@meldenor.test","name":"Gee"}""".toByteArray())
        // Header, payload and signature joined by dots; the signature segment is plain text, so
        // the sign-in can succeed only if the stub reads the payload without checking it.
        val idToken = "${b64.encodeToString("""{"alg":"RS256"}""".toByteArray())}.$payload.sig"
        val tokens = AuthRepository().googleSignIn(idToken, "google-device", "Robolectric").getOrThrow()
        assertEquals(tokens.accessToken, store.getAccessToken())
        // The Google email creates a user, and that user is already marked verified.
        assertTrue(TestBackend.server.users.single { it.email == "google.sign-in@meldenor.test" }.verified)
    }

    @Test
    fun expiredAccessTokenIsRenewedAndTheCallRetried() = runBlocking {
        val user = freshUser("refresh")
        AuthRepository().login(user.email, PASSWORD, "refresh-device", "Robolectric").getOrThrow()
        val before = store.getTokenSnapshot()
        // Existing access tokens stop being accepted, but the refresh token stays valid.
        TestBackend.server.expireAccessTokens()
        // The call succeeds only if the client refreshes and retries after the first one is
        // rejected.
        assertEquals(user.email, UserRepository().me().getOrThrow().email)
        val after = store.getTokenSnapshot()
        assertNotEquals(before.accessToken, after.accessToken)
        // The refresh token changes too, so the old one is not reused.
        assertNotEquals(before.refreshToken, after.refreshToken)
        // The new refresh token belongs to a session that the server holds.
        assertTrue(TestBackend.server.sessions.any { it.refreshToken == after.refreshToken })
    }

    @Test
    fun rejectedRefreshClearsTheSession() = runBlocking {
        val user = freshUser("revoked")
        AuthRepository().login(user.email, PASSWORD, "revoked-device", "Robolectric").getOrThrow()
        val refresh = store.getRefreshToken()
        // Removing the session under the state lock makes the server refuse this refresh token.
        TestBackend.server.state.let { s -> synchronized(s) { s.sessions.removeIf { it.refreshToken == refresh } } }
        assertTrue(UserRepository().me().isFailure)
        // A refused refresh clears both tokens from the store, not only the access token.
        assertNull(store.getAccessToken())
        assertNull(store.getRefreshToken())
    }
}
