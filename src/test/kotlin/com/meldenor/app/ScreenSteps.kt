package com.meldenor.app

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import backend.HistoryEntry
import backend.User
import org.robolectric.Shadows.shadowOf

// The users the tests act as, and the steps they take through the app.

const val PASSWORD = "pass-123"

/**
 * A fresh user of the stub backend, named "Test [tag]", so a test's likes, lists, threads and reviews
 * are its own; with [subscriber], one whose subscription runs (as only a test may set it).
 */
fun freshUser(tag: String, subscriber: Boolean = false, verified: Boolean = true): User = with(TestBackend.server.state) {
    synchronized(this) {
        User(nextUserId++, "$tag-$nextUserId@meldenor.test", "Test $tag", PASSWORD, verified).also {
            if (subscriber) { it.subscriptionTier = "premium"; it.subscriptionExpiresAt = "2099-12-31 23:59:59" }
            users += it
        }
    }
}

/** This user stopped [episodeId] [seconds] into its [duration]. */
fun User.stoppedAt(episodeId: Int, seconds: Int, duration: Int): User = also { u ->
    with(TestBackend.server.state) {
        synchronized(this) { history += HistoryEntry(u.id, episodeId, seconds, duration, updatedAt = "2025-01-01 00:00:00") }
    }
}

/** Waits for [check] while the main looper runs what other threads posted to it. */
fun waitFor(timeoutMs: Long = 15_000, check: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!check()) {
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }
}

typealias AppRule = ComposeTestRule

/** [waitFor] on a screen: the screen's frames run too. */
fun AppRule.waitFor(timeoutMs: Long = 15_000, check: () -> Boolean) =
    waitUntil(timeoutMs) { shadowOf(Looper.getMainLooper()).idle(); check() }

/** Something on screen matches [matcher]. */
fun AppRule.shows(matcher: SemanticsMatcher) = onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()

fun AppRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(15_000) { shows(hasText(text, substring)) }

fun AppRule.clickText(text: String, substring: Boolean = false) {
    waitForText(text, substring)
    onAllNodesWithText(text, substring).onFirst().performClick()
}

/** Retries until the list holds the text: items may still be loading when the list appears. */
fun AppRule.scrollTo(text: String) {
    waitUntil(15_000) {
        runCatching { onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text)) }.isSuccess
    }
}

fun AppRule.scrollToAndClick(text: String) {
    scrollTo(text)
    clickText(text)
}

/**
 * Clicks the first node matching [matcher] through its click action rather than a touch: on
 * Robolectric's 320x470dp screen some buttons lie past its edge (the home hero's, the review
 * dialog's last rating boxes, a form's submit button).
 */
fun AppRule.clickAction(matcher: SemanticsMatcher) {
    waitUntil(15_000) { shows(matcher and hasClickAction()) }
    onAllNodes(matcher and hasClickAction()).onFirst().performSemanticsAction(SemanticsActions.OnClick)
}

/** Clicks [text] inside the open dialog (the page under it may show the same text). */
fun AppRule.clickInDialog(text: String) = clickAction(hasText(text) and hasAnyAncestor(isDialog()))

/** Types [value] into the screen's [index]-th text field: the labels are texts of their own. */
fun AppRule.typeInto(index: Int, value: String) = onAllNodes(hasSetTextAction())[index].performTextInput(value)

/** From Home: the search tab, then [query] typed into the search field. */
fun AppRule.search(query: String) {
    clickText("بحث")
    waitUntil(15_000) { shows(hasSetTextAction()) }
    typeInto(0, query)
}

/** Searches [query], which has one hit, and opens that result, titled [title]. */
fun AppRule.openFromSearch(query: String, title: String) {
    search(query)
    waitForText("1 نتيجة")
    clickText(title)
}

/** The device's back button. */
fun AndroidComposeTestRule<*, *>.pressBack() = runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
