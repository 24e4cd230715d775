package com.meldenor.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import backend.User
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import androidx.compose.ui.test.junit4.createAndroidComposeRule

const val PASSWORD = "pass-123"

/** A fresh free user in the stub backend, so a test's likes, list and reviews are its own. */
fun freshUser(tag: String): User = with(TestBackend.server.state) {
    synchronized(this) { User(nextUserId++, "$tag-$nextUserId@meldenor.test", tag, PASSWORD).also { users += it } }
}

typealias AppRule = AndroidComposeTestRule<*, *>

fun AppRule.waitForText(text: String, substring: Boolean = false) = try {
    waitUntil(15_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
} catch (e: Throwable) { DEBUGDUMP(this); throw e }

fun DEBUGDUMP(r: AppRule) {
    r.onAllNodes(androidx.compose.ui.test.isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { root ->
        fun walk(n: androidx.compose.ui.semantics.SemanticsNode): List<String> = (n.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.Text).orEmpty().map { it.text }) + n.children.flatMap { walk(it) }
        println("DEBUGDUMP " + walk(root))
    }
    println("DEBUGTOASTS " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
}

fun AppRule.clickText(text: String, substring: Boolean = false) {
    waitForText(text, substring)
    onAllNodesWithText(text, substring).onFirst().performClick()
}

/** Scrolls the screen's list until [text] is shown. */
fun AppRule.scrollTo(text: String) {
    waitUntil(15_000) { onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().isNotEmpty() }
    onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text))
}

fun AppRule.scrollToAndClick(text: String) {
    scrollTo(text)
    clickText(text)
}

/**
 * Clicks [text] inside the open dialog (the page under it may show the same text), through its
 * click action: on the test's narrow screen the last rating boxes lie past the dialog's edge.
 */
fun AppRule.clickInDialog(text: String) {
    waitUntil(15_000) { onAllNodes(hasText(text) and hasAnyAncestor(isDialog())).fetchSemanticsNodes().isNotEmpty() }
    onAllNodes(hasText(text) and hasAnyAncestor(isDialog()) and hasClickAction()).onFirst().performSemanticsAction(SemanticsActions.OnClick)
}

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

@RunWith(RobolectricTestRunner::class)
class TitleDetailTest {
    private val user = freshUser("detail")
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule(user.email, PASSWORD)).around(compose)

    private val state get() = TestBackend.server.state

    @Test
    fun likeAndAddToListFromHome() {
        // The hero's "more" opens its title, The Lantern Keepers.
        compose.clickText("المزيد")
        compose.waitForText("KOVI ORIGINAL")
        compose.scrollToAndClick("قائمتي")
        compose.clickText("أعجبني")
        compose.waitUntil(15_000) {
            synchronized(state) { state.likes[user.id]?.contains(101) == true && state.watchlist[user.id]?.contains(101) == true }
        }
    }

    @Test
    fun writtenReviewShows() {
        compose.openFromSearch("orchard", "The Quiet Orchard")
        compose.scrollToAndClick("تقييم")
        compose.clickInDialog("6")
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("A calm, lovely film")
        compose.clickText("نشر")
        compose.scrollToAndClick("التقييمات")
        compose.scrollTo("A calm, lovely film")
        val mine = synchronized(state) { state.reviews.single { it.userId == user.id } }
        assertEquals(6, mine.rating)
    }
}
