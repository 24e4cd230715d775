/*
 * Non-UI support tests: SupportRepository's thread polling by the last id, and
 * SupportInboxViewModel's error handling. The inbox test signs in as the agent through the API and
 * builds its own OkHttp client. That client adds the agent's bearer token to each request and can
 * be told to fail the next one. The view model is then driven with silent loads: one failing and
 * one that succeeds.
 */
package com.meldenor.app.support

import com.meldenor.app.BackendRule
import com.meldenor.app.PASSWORD
import com.meldenor.app.TestBackend
import com.meldenor.app.api
import com.meldenor.app.data.api.UserApi
import com.meldenor.app.data.repository.SupportRepository
import com.meldenor.app.freshUser
import com.meldenor.app.ui.viewmodel.SupportInboxViewModel
import com.meldenor.app.waitFor
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.meldenor.app.appApi

/**
 * The rules support rests on: the chat's poll asks only for what came after the last message it has;
 * a failed poll of the agent's inbox leaves an error that the next answer clears.
 */
@RunWith(RobolectricTestRunner::class)
class SupportRulesTest {
    @get:Rule val backend = BackendRule(freshUser("rules").email, PASSWORD)
    private val repo = SupportRepository()

    @Test
    fun pollingAfterTheLastIdReturnsOnlyNewMessages() = runBlocking {
        // send returns the stored message, whose id the polls below use as their starting point.
        val first = repo.send("first", null, null).getOrThrow()!!
        val second = repo.send("second", null, null).getOrThrow()!!
        assertEquals(listOf("first", "second"), repo.thread().getOrThrow().messages.map { it.body })
        // Passing first.id as the last known id returns only the second message, and a poll after
        // the last id returns none.
        assertEquals(listOf(second.id), repo.thread(null, first.id).getOrThrow().messages.map { it.id })
        assertTrue(repo.thread(null, second.id).getOrThrow().messages.isEmpty())
    }

    @Test
    fun inboxClearsAFailedPollsErrorWithTheNextAnswer() {
        // force is true so that the login goes through for this device.
        val login = """{"email":"agent@meldenor.test","password":"agent-pass-1","device_id":"inbox-rules","device_name":"Robolectric","force":true}"""
        val token = api("api/auth/login.php", login)["access_token"]!!.jsonPrimitive.content
        val failNext = AtomicBoolean(false)
        // getAndSet(false) fails exactly one request and re-arms nothing, so the next load goes
        // through with the token.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            if (failNext.getAndSet(false)) throw IOException("offline")
            chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").build())
        }.build()
        val inbox = SupportInboxViewModel(SupportRepository(appApi<UserApi>(TestBackend.server.baseUrl, client)))
        // The first load runs when the view model is created; the test waits for it so that the
        // failure below hits a later load.
        waitFor { !inbox.state.value.loading }
        failNext.set(true)
        inbox.load(silent = true)
        // The silent load hits the failing request and leaves an error in the state.
        waitFor { inbox.state.value.error != null }
        inbox.load(silent = true)
        // The next successful silent load clears the error that the failed one left.
        waitFor { inbox.state.value.error == null }
    }
}
