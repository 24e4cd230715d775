/*
 * Two end-to-end checks of a title's page, each run as a new user signed in through BackendRule.
 * One likes a title and adds it to the list from Home's hero; the other posts a rated review found
 * through search. Both confirm the result in the stub backend's state, read under its lock.
 */
package com.meldenor.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A title's page, opened from Home or search. */
@RunWith(RobolectricTestRunner::class)
class TitleDetailTest {
    private val user = freshUser("detail")
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule(user.email, PASSWORD)).around(compose)

    private val state get() = TestBackend.server.state

    @Test
    fun likeAndAddToListFromHome() {
        // The hero's "more" opens the title the carousel shows.
        compose.clickAction(hasText("المزيد"))
        compose.waitForText("KOVI ORIGINAL")
        // The title the hero opened is whichever of these three seeded titles has its name on
        // screen; single() fails if none or more than one shows.
        val id = mapOf(101 to "The Lantern Keepers", 202 to "Paper Moon Cafe", 103 to "Signal Lost")
            .filterValues { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }.keys.single()
        compose.scrollToAndClick("قائمتي")
        compose.clickText("أعجبني")
        compose.waitUntil(15_000) {
            // Both the like and the list entry must reach the backend for this user before the
            // wait ends.
            synchronized(state) { state.likes[user.id]?.contains(id) == true && state.watchlist[user.id]?.contains(id) == true }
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
        // Reads the one review this user wrote; single() fails if the review was saved twice or
        // not at all.
        val mine = synchronized(state) { state.reviews.single { it.userId == user.id } }
        assertEquals(6, mine.rating)
    }
}
