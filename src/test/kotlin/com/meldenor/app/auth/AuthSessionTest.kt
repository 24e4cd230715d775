package com.meldenor.app.auth

import com.meldenor.app.BackendRule
import com.meldenor.app.TestBackend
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

/** A4 from the Google ID token on, and A9: the session kept alive through refresh.php. */
@RunWith(RobolectricTestRunner::class)
class AuthSessionTest {
    @get:Rule val backend = BackendRule()
    private val store get() = ApiClient.sessionStore()

    @Test
    fun googleIdTokenSignsInAndSavesTheSession() = runBlocking {
        val b64 = Base64.getUrlEncoder().withoutPadding()
        val payload = b64.encodeToString("""{"email":"google.a4@meldenor.test","name":"Gee"}""".toByteArray())
        val idToken = "${b64.encodeToString("""{"alg":"RS256"}""".toByteArray())}.$payload.sig"
        val tokens = AuthRepository().googleSignIn(idToken, "google-device", "Robolectric").getOrThrow()
        assertEquals(tokens.accessToken, store.getAccessToken())
        assertTrue(TestBackend.server.users.single { it.email == "google.a4@meldenor.test" }.verified)
    }

    @Test
    fun expiredAccessTokenIsRenewedAndTheCallRetried() = runBlocking {
        addUser("refresh.a9@meldenor.test", "refresh-pass-9")
        AuthRepository().login("refresh.a9@meldenor.test", "refresh-pass-9", "refresh-device", "Robolectric").getOrThrow()
        val before = store.getTokenSnapshot()
        TestBackend.server.expireAccessTokens()
        assertEquals("refresh.a9@meldenor.test", UserRepository().me().getOrThrow().email)
        val after = store.getTokenSnapshot()
        assertNotEquals(before.accessToken, after.accessToken)
        assertNotEquals(before.refreshToken, after.refreshToken)
        assertTrue(TestBackend.server.sessions.any { it.refreshToken == after.refreshToken })
    }

    @Test
    fun rejectedRefreshClearsTheSession() = runBlocking {
        addUser("revoked.a9@meldenor.test", "revoked-pass-9")
        AuthRepository().login("revoked.a9@meldenor.test", "revoked-pass-9", "revoked-device", "Robolectric").getOrThrow()
        val refresh = store.getRefreshToken()
        TestBackend.server.state.let { s -> synchronized(s) { s.sessions.removeIf { it.refreshToken == refresh } } }
        assertTrue(UserRepository().me().isFailure)
        assertNull(store.getAccessToken())
        assertNull(store.getRefreshToken())
    }
}
