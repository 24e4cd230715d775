package com.meldenor.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import backend.User

// Steps the detail, person, row and search tests take through the app.

const val PASSWORD = "pass-123"

/** A fresh free user in the stub backend, so a test's likes, list and reviews are its own. */
fun freshUser(tag: String): User = with(TestBackend.server.state) {
    synchronized(this) { User(nextUserId++, "$tag-$nextUserId@meldenor.test", tag, PASSWORD).also { users += it } }
}

typealias AppRule = AndroidComposeTestRule<*, *>

fun AppRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(15_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun AppRule.clickText(text: String, substring: Boolean = false) {
    waitForText(text, substring)
    onAllNodesWithText(text, substring).onFirst().performClick()
}

/** Scrolls the screen's list until [text] is shown. */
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
 * dialog's last rating boxes).
 */
fun AppRule.clickAction(matcher: SemanticsMatcher) {
    waitUntil(15_000) { onAllNodes(matcher and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
    onAllNodes(matcher and hasClickAction()).onFirst().performSemanticsAction(SemanticsActions.OnClick)
}

/** Clicks [text] inside the open dialog (the page under it may show the same text). */
fun AppRule.clickInDialog(text: String) = clickAction(hasText(text) and hasAnyAncestor(isDialog()))

/** From Home: the search tab, then [query] typed into the search field. */
fun AppRule.search(query: String) {
    clickText("بحث")
    waitUntil(15_000) { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
    onAllNodes(hasSetTextAction()).onFirst().performTextInput(query)
}

/** Searches [query], which has one hit, and opens that result, titled [title]. */
fun AppRule.openFromSearch(query: String, title: String) {
    search(query)
    waitForText("1 نتيجة")
    clickText(title)
}
