package com.meldenor.app.support

import backend.User
import com.meldenor.app.BackendRule
import com.meldenor.app.TestBackend
import com.meldenor.app.data.repository.ApiException
import com.meldenor.app.data.repository.SupportRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A fresh verified user of the stub backend, so tests that share it do not see each other's threads. */
fun supportTestUser(tag: String, subscriber: Boolean = false): String {
    val email = "$tag@support.test"
    val state = TestBackend.server.state
    synchronized(state) {
        if (state.userByEmail(email) == null) state.users += User(state.nextUserId++, email, "Test $tag", "pass-$tag",
            subscriptionTier = if (subscriber) "premium" else "free", subscriptionExpiresAt = if (subscriber) "2099-01-01 00:00:00" else null)
    }
    return email
}

/** The rules F1 and F2 rest on: incremental polling and the agent-only broadcast. */
@RunWith(RobolectricTestRunner::class)
class SupportRulesTest {
    private val email = supportTestUser("rules")
    @get:Rule val backend = BackendRule(email, "pass-rules")
    private val repo = SupportRepository()

    @Test
    fun pollingAfterTheLastIdReturnsOnlyNewMessages() = runBlocking {
        val first = repo.send("first", null, null).getOrThrow()!!
        val second = repo.send("second", null, null).getOrThrow()!!
        assertEquals(listOf("first", "second"), repo.thread().getOrThrow().messages.map { it.body })
        assertEquals(listOf(second.id), repo.thread(null, first.id).getOrThrow().messages.map { it.id })
        assertTrue(repo.thread(null, second.id).getOrThrow().messages.isEmpty())
    }

    @Test
    fun aUserWhoIsNoAgentCannotBroadcastNorOpenAnotherThread() = runBlocking {
        val before = TestBackend.server.supportMessages.size
        val e = repo.broadcast("to everyone", null, "all").exceptionOrNull()
        assertEquals("NOT_AGENT", (e as ApiException).code)
        assertEquals(before, TestBackend.server.supportMessages.size)
        assertEquals("NOT_AGENT", (repo.thread(userId = 5).exceptionOrNull() as ApiException).code)
    }
}
