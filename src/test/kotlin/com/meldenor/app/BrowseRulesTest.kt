/*
 * Robolectric UI tests of search and the title page, run through MainActivity against the shared
 * test backend. Each test signs in a new user. Backend state is changed only while holding its
 * lock, and anything a test adds is taken out again so later tests in the same JVM see the usual
 * catalogue.
 */
package com.meldenor.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextInput
import backend.Episode
import backend.Season
import backend.Title
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules search and the title page rest on: browse, no hits, a failed episodes load, the review's limits. */
@RunWith(RobolectricTestRunner::class)
class BrowseRulesTest {
    private val user = freshUser("rules")
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * BackendRule is the outer rule, so its setup finishes before the activity launches and its
     * cleanup runs after the activity closes.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule(user.email, PASSWORD)).around(compose)

    /**
     * Read anew at each use, and every read or change of it here happens inside
     * synchronized(state).
     */
    private val state get() = TestBackend.server.state

    @Test
    fun emptySearchBrowsesTopRatedAndANoHitSaysSo() {
        compose.search("")
        compose.waitForText("الأعلى تقييماً في KOVI")
        compose.waitForText("The Lantern Keepers")
        // The field still holds the empty query, so the typed text becomes the whole query.
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("qqxxzz")
        compose.waitForText("لا نتائج لـ «qqxxzz»")
        assertTrue(compose.onAllNodesWithText("The Lantern Keepers").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun failedEpisodesLoadShowsRetryThatLoadsThem() {
        // Kept in its own variable so that the same season object can be taken out of the title
        // and put back.
        val second = Season(96002, 2, episodes = mutableListOf(Episode(960021, 1, "Zephyr second")))
        val title = Title(9600, titleAr = "Zephyrine", titleEn = "Zephyrine",
            seasons = mutableListOf(Season(96001, 1, episodes = mutableListOf(Episode(960011, 1, "Zephyr first"))), second))
        synchronized(state) { state.titles += title }
        try {
            compose.openFromSearch("zephyrine", "Zephyrine")
            compose.scrollTo("Zephyr first")
            // The second season goes away before it is asked for.
            synchronized(state) { title.seasons -= second }
            compose.clickText("الموسم 1")
            compose.clickText("الموسم 2")
            compose.waitForText("تعذّر تحميل الحلقات — تحقّق من الاتصال.")
            // Restored before the retry, so the retry's load succeeds and season 2's episode
            // appears.
            synchronized(state) { title.seasons += second }
            compose.clickText("إعادة المحاولة")
            compose.waitForText("Zephyr second")
        } finally {
            // Runs even if a step fails, so the extra title never leaks into other tests.
            synchronized(state) { state.titles -= title }
        }
    }

    @Test
    fun reviewNeedsFiveCharactersAndTakesTheLowestRating() {
        compose.openFromSearch("signal", "Signal Lost")
        compose.scrollToAndClick("تقييم")
        compose.clickInDialog("1")
        // Rating 1 with the two-character text "ok": the post must be refused, so after idling no
        // review by this user is stored.
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("ok")
        compose.clickText("نشر")
        compose.waitForIdle()
        assertTrue(synchronized(state) { state.reviews.none { it.userId == user.id } })
        // Appending gives "ok fine", seven characters, so this post must be stored, still with the
        // rating of 1.
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput(" fine")
        compose.clickText("نشر")
        compose.waitUntil(15_000) { synchronized(state) { state.reviews.any { it.userId == user.id } } }
        assertEquals(1, synchronized(state) { state.reviews.single { it.userId == user.id }.rating })
    }
}
