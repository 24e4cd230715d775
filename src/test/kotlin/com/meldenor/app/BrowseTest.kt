package com.meldenor.app

import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextReplacement
import backend.RowDef
import backend.Season
import backend.Title
import com.meldenor.app.ui.screens.person.WorkFilter
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Search, and a person's page, through the app. */
@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    private val user = freshUser("browse")
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule(user.email, PASSWORD)).around(compose)

    @Test
    fun searchShowsWhatItUnderstoodAndOpensAResult() {
        // The series filter leaves the movie out: no results, and the movie is suggested.
        compose.search("orchard series")
        compose.clickText("«The Quiet Orchard»؟")
        compose.waitForText("1 نتيجة")
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("drama movies")
        compose.waitForText("1 نتيجة")
        compose.waitForText("يبحث في:")
        compose.waitForText("Movies")
        compose.clickText("The Quiet Orchard")
        compose.waitForText("KOVI ORIGINAL")
    }

    @Test
    fun castMemberOpensTheirWorksFilteredByType() {
        compose.openFromSearch("harbor", "Harbor Lights")
        compose.scrollToAndClick("الطاقم")
        compose.scrollToAndClick("Kenji Arata")
        compose.waitForText("أعماله في KOVI")
        compose.clickText(WorkFilter.Movies.label)
        compose.scrollTo("Paper Moon Cafe")
        assertTrue(compose.onAllNodesWithText("Harbor Lights").fetchSemanticsNodes().isEmpty())
    }
}

/** A row of 35 titles (more than one page of 30), there only while the test runs. */
class PagingRow : ExternalResource() {
    private val state get() = TestBackend.server.state
    private val titles = (1..35).map {
        Title(9500 + it, titleAr = "Paging $it", titleEn = "Paging $it", rating = 9.0 - it / 100.0,
            genresEn = listOf("PagingTest"), seasons = mutableListOf(Season(95000 + it, 1)))
    }
    private val row = RowDef(95, "Paging row", "Paging row", genre = "PagingTest")

    override fun before() = synchronized(state) { state.titles += titles; state.rows.add(0, row) }
    override fun after() = synchronized(state) { state.titles -= titles.toSet(); state.rows -= row; Unit }
}

/** A row's "show all", paging through row.php. */
@RunWith(RobolectricTestRunner::class)
class RowSeeAllTest {
    private val user = freshUser("row")
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(PagingRow()).around(BackendRule(user.email, PASSWORD)).around(compose)

    @Test
    fun seeAllPagesThroughTheRow() {
        // Home's feed (the list with the hero badge or rows) scrolled to the new first row; then its "show all".
        compose.waitForText("الرائج الآن")
        compose.onNode(hasScrollToIndexAction() and (hasAnyDescendant(hasText("الرائج الآن")) or hasAnyDescendant(hasText("عرض الكل"))))
            .performScrollToNode(hasText("Paging row"))
        // row.php waits while the test holds the backend, so the title shown is the one the route carried.
        synchronized(TestBackend.server.state) {
            compose.clickAction(hasText("عرض الكل"))
            compose.waitUntil(15_000) { compose.onAllNodesWithText("الرائج الآن").fetchSemanticsNodes().isEmpty() }
            compose.onNodeWithText("Paging row").assertExists()
        }
        compose.waitForText("35 عنوان", substring = true)
        val grid = { compose.onAllNodes(hasScrollToIndexAction()).onFirst() }
        grid().performScrollToIndex(29)
        compose.waitUntil(15_000) { runCatching { grid().performScrollToIndex(34) }.isSuccess }
        compose.waitForText("Paging 35")
    }
}
