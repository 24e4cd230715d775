package com.meldenor.app.support

import com.meldenor.app.BackendRule
import com.meldenor.app.PASSWORD
import com.meldenor.app.data.repository.SupportRepository
import com.meldenor.app.freshUser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rule the support chat rests on: its poll asks only for what came after the last message it has. */
@RunWith(RobolectricTestRunner::class)
class SupportRulesTest {
    @get:Rule val backend = BackendRule(freshUser("rules").email, PASSWORD)
    private val repo = SupportRepository()

    @Test
    fun pollingAfterTheLastIdReturnsOnlyNewMessages() = runBlocking {
        val first = repo.send("first", null, null).getOrThrow()!!
        val second = repo.send("second", null, null).getOrThrow()!!
        assertEquals(listOf("first", "second"), repo.thread().getOrThrow().messages.map { it.body })
        assertEquals(listOf(second.id), repo.thread(null, first.id).getOrThrow().messages.map { it.id })
        assertTrue(repo.thread(null, second.id).getOrThrow().messages.isEmpty())
    }
}
