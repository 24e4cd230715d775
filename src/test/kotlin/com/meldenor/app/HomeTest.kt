/*
 * Tests of the home feed run three ways: through MainActivity signed in as seeded or new users,
 * through HomeScreen alone with callbacks that record each tap, and through a HomeViewModel whose
 * server port is closed. The homeList matcher finds the feed's scrollable list. Rows are brought
 * into view with performScrollToNode before their text is checked.
 */
package com.meldenor.app

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.activity.compose.setContent
import android.os.Looper
import com.meldenor.app.data.api.ContentApi
import com.meldenor.app.data.repository.AuthRepository
import com.meldenor.app.data.repository.ContentRepository
import com.meldenor.app.ui.screens.home.HomeScreen
import com.meldenor.app.ui.viewmodel.HomeUi
import com.meldenor.app.ui.viewmodel.HomeViewModel
import java.net.ServerSocket
import java.time.Duration
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The feed's list: the scrollable that holds the hero badge or the rows' "show all" links. */
private val homeList: SemanticsMatcher =
    hasScrollToIndexAction() and (hasAnyDescendant(hasText("الرائج الآن")) or hasAnyDescendant(hasText("عرض الكل")))

/** Home through MainActivity: the feed and the bottom navigation, then the category chips. */
@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule("free@meldenor.test", "free-pass-1")).around(compose)

    @Test
    fun showsHeroRowsAndBottomNav() {
        compose.waitForText("The Lantern Keepers")
        compose.onNodeWithText("الرئيسية").assertExists()
        compose.onNodeWithText("حسابي").assertExists()
        compose.onNode(homeList).performScrollToNode(hasText("Continue watching"))
        // The continue-watching row of this seeded account shows this remaining-time label.
        compose.onNodeWithText("باقي 58 د").assertExists()
        compose.onNode(homeList).performScrollToNode(hasText("Drama picks"))
    }
}

@RunWith(RobolectricTestRunner::class)
class HomeCategoryTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule("agent@meldenor.test", "agent-pass-1")).around(compose)

    @Test
    fun categoryChipShowsItsTitles() {
        compose.waitForText("The Lantern Keepers")
        // Uses onFirst because the chip's label may match more than one node.
        compose.onAllNodesWithText("Movies").onFirst().performClick()
        compose.waitForText("Northern Pass")
        compose.onNodeWithText("The Quiet Orchard").assertExists()
        // The Movies filter leaves out this title, which the unfiltered feed shows.
        compose.onNodeWithText("The Lantern Keepers").assertDoesNotExist()
        // "All" brings the feed back.
        compose.onNodeWithText("All").performClick()
        compose.waitForText("The Lantern Keepers")
    }
}

/** The rules Home rests on: the feed belongs to the signed-in user, and where its taps lead. */
@RunWith(RobolectricTestRunner::class)
class HomeRulesTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * The new user has stopped episode 20111 at 1200 of 4800. That 1200 reaches the play callback
     * as 1200000 in rowTapsPlayOrOpenTheirLists.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule(freshUser("home-a").stoppedAt(20111, 1200, 4800).email, PASSWORD)).around(compose)

    @Test
    fun anotherUserGetsTheirOwnFeed() {
        compose.waitForText("The Lantern Keepers")
        compose.onNode(homeList).performScrollToNode(hasText("Continue watching"))
        compose.waitUntil(5_000) { compose.shows(hasText("Northern Pass")) }
        // A second new user signs in outside the UI with force = true. The open feed must switch
        // to that user's continue-watching row without a restart, and Northern Pass must drop out.
        runBlocking { AuthRepository().login(freshUser("home-b").stoppedAt(20311, 1200, 4800).email, PASSWORD, "test-device", "Robolectric", force = true).getOrThrow() }
        compose.waitUntil(15_000) { !compose.shows(hasText("Northern Pass")) && compose.shows(hasText("The Lantern Keepers")) }
        compose.onNode(homeList).performScrollToNode(hasText("Continue watching"))
        compose.waitUntil(5_000) { compose.shows(hasText("The Quiet Orchard")) }
        compose.onNodeWithText("Northern Pass").assertDoesNotExist()
    }

    @Test
    fun rowTapsPlayOrOpenTheirLists() {
        val calls = mutableListOf<String>()
        // Replaces the activity's content with HomeScreen alone. Its four callbacks, for detail,
        // play, row list and history, only record what was tapped, so nothing navigates.
        compose.activity.setContent {
            HomeScreen({ calls += "detail $it" }, { ep, ms -> calls += "play $ep $ms" }, { id, title -> calls += "row $id $title" }, { calls += "history" })
        }
        compose.waitForText("The Lantern Keepers")
        compose.onNode(homeList).performScrollToNode(hasText("Continue watching"))
        compose.onNodeWithText("Northern Pass").performClick()
        clickShowAll("Continue watching")
        compose.onNode(homeList).performScrollToNode(hasText("New releases"))
        clickShowAll("New releases")
        // The item plays at 1200 s, recorded as 1200000. The Continue watching link goes to
        // history, the New releases link opens row 5, and no tap opens a detail page.
        assertEquals(listOf("play 20111 1200000", "history", "row 5 New releases"), calls)
    }

    /** Taps the "show all" link level with the row title. */
    private fun clickShowAll(rowTitle: String) {
        // Several "show all" links are on screen, and the one whose centre is nearest in height to
        // the row title's is chosen. For example, with the title at y 400 and links at 380 and
        // 900, the link at 380 is picked.
        val y = compose.onNodeWithText(rowTitle).fetchSemanticsNode().boundsInRoot.center.y
        val links = compose.onAllNodesWithText("عرض الكل")
        links[links.fetchSemanticsNodes().withIndex().minBy { abs(it.value.boundsInRoot.center.y - y) }.index].performClick()
    }
}

/** Home's rule when the server cannot be reached and nothing is shown: the load and the silent reload end on the error. */
@RunWith(RobolectricTestRunner::class)
class HomeUnreachableTest {
    @get:Rule val backend = BackendRule()

    @Test
    fun endsOnTheErrorWhicheverLoadStartsFirst() {
        // The port is bound and released at once, so nothing listens on it and every request to it
        // fails.
        val closedPort = ServerSocket(0).use { it.localPort }
        val model = HomeViewModel(ContentRepository(appApi<ContentApi>("http://127.0.0.1:$closedPort/")))
        val unreachable = HomeUi.Error("تعذّر الوصول إلى الخادم. تحقق من اتصالك ثم أعد المحاولة.")
        // The start's own load, with its retry after 1.5 s.
        endsOn(model, unreachable)
        // A manual load and a stale refresh started together, in either order, must still settle
        // on the same error rather than stay in Loading.
        model.load(); model.refreshIfStale(0)
        endsOn(model, unreachable)
        model.refreshIfStale(0); model.load()
        endsOn(model, unreachable)
    }

    /** Runs the main looper, moving its clock past the load's retry delay, until [model] leaves Loading. */
    private fun endsOn(model: HomeViewModel, expected: HomeUi) {
        assertEquals(HomeUi.Loading, model.state.value)
        // Each poll moves the main looper's clock by 500 ms, so the 1.5 s retry delay has passed
        // after three polls.
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); model.state.value != HomeUi.Loading }
        assertEquals(expected, model.state.value)
    }
}
