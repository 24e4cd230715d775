package com.meldenor.app

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import backend.AdsConfig
import backend.HistoryEntry
import backend.snakeJson
import com.meldenor.app.ads.AdsCenter
import com.meldenor.app.ui.screens.player.ASPECT_MODES
import com.meldenor.app.ui.screens.player.AutoQuality
import com.meldenor.app.ui.screens.player.PlayerPrefsStore
import com.meldenor.app.ui.screens.player.SUBTITLE_SIZES
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack

private val state get() = TestBackend.server.state

/**
 * Waits for [check] while the title plays. Robolectric's clock, which ExoPlayer and the main looper
 * run on, moves in ExoPlayer's own 10 ms work steps, each with a moment for the player's thread; the
 * test's frame clock, which the player's own timers run on, follows 100 ms at a time.
 */
fun AppRule.playUntil(check: () -> Boolean) {
    mainClock.autoAdvance = false
    try {
        waitUntil(120_000) {
            repeat(10) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
                Thread.sleep(1)
            }
            mainClock.advanceTimeBy(100, ignoreFrameDuration = true)
            check()
        }
    } finally {
        mainClock.autoAdvance = true
    }
}

private fun historyOf(userId: Int, episodeId: Int): HistoryEntry? =
    synchronized(state) { state.history.firstOrNull { it.userId == userId && it.episodeId == episodeId } }

/**
 * Serves the seed's ads changed by [configure] (native and social slots off) and has AdsCenter load
 * them; afterwards the seed's ads are served and loaded again.
 */
fun AppRule.withAds(configure: AdsConfig.() -> Unit, block: () -> Unit) {
    val saved = synchronized(state) { state.ads }
    val copy = snakeJson.decodeFromString(AdsConfig.serializer(), snakeJson.encodeToString(AdsConfig.serializer(), saved))
    copy.enabled = true
    copy.native.enabled = false
    copy.social.enabled = false
    try {
        serveAds(copy.apply(configure))
        AdsCenter.start()
        waitUntil(15_000) { AdsCenter.interstitial() != null || AdsCenter.playerAds() != null }
        block()
    } finally {
        serveAds(saved)
        AdsCenter.start()
        waitUntil(15_000) { AdsCenter.interstitial() == null && AdsCenter.playerAds() == null }
    }
}

/** Playing a title: its play button opens the player, which plays it; leaving saves the seconds watched. */
@RunWith(RobolectricTestRunner::class)
class PlayTitleTest {
    private val user = freshUser("player")
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule(user.email, PASSWORD)).around(compose)

    @Test
    fun playLeaveSavesProgress() {
        compose.openFromSearch("orchard", "The Quiet Orchard")
        compose.scrollToAndClick("مشاهدة الفيلم")
        // Playing shows the pause button; then ten seconds pass with nothing touched, and the
        // position reported on leaving is where playback got by itself.
        compose.playUntil { compose.shows(hasContentDescription("إيقاف مؤقّت")) }
        var played = 0L
        compose.playUntil { played += 100; played >= 10_000 }
        compose.pressBack()
        compose.waitUntil(15_000) { historyOf(user.id, 20311)?.progressSeconds in 9..11 }
    }
}

/** Player settings: quality, screen fit and subtitle size chosen in the settings sheet are kept. */
@RunWith(RobolectricTestRunner::class)
class PlayerSettingsTest {
    private val user = freshUser("settings")
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule(user.email, PASSWORD)).around(compose)

    @Test
    fun choicesPersist() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        compose.openFromSearch("paper", "Paper Moon Cafe")
        compose.scrollToAndClick("مشاهدة الفيلم")
        compose.clickAction(hasContentDescription("الإعدادات"))
        compose.clickInDialog("720p")
        compose.clickInDialog(ASPECT_MODES[1].label)
        compose.clickInDialog(SUBTITLE_SIZES[2].second)
        compose.waitUntil(15_000) {
            runBlocking { PlayerPrefsStore.flow(context).first() }.let { it.aspectMode == 4 && it.subtitleSize == 0.075f }
        }
        assertEquals(720, AutoQuality.manualCeiling(context))
        // The pick leaves auto mode: the controls' quality chip shows the height alone.
        compose.waitForText("720p")
    }

    /** Both audio tracks of the stream are offered, and the one picked is the one the player plays. */
    @Test
    fun audioTrackPickReachesThePlayer() {
        // The sample rate of the audio the player writes: the stub's Korean track is 8 kHz, its English one 16 kHz.
        val rate = AtomicInteger()
        ShadowAudioTrack.addAudioDataListener { track, _, _ -> rate.set(track.sampleRate) }
        compose.openFromSearch("paper", "Paper Moon Cafe")
        compose.scrollToAndClick("مشاهدة الفيلم")
        compose.playUntil { rate.get() == 8000 }
        compose.clickAction(hasContentDescription("الإعدادات"))
        compose.waitUntil(15_000) { listOf("ko", "en").all { compose.shows(hasText(it) and hasAnyAncestor(isDialog())) } }
        compose.clickInDialog("en")
        compose.playUntil { rate.get() == 16_000 }
    }
}

/** Resuming: a started title asks to continue or start over, and the player opens there. */
@RunWith(RobolectricTestRunner::class)
class ResumePromptTest {
    private val user = freshUser("resume").stoppedAt(20111, 754, 6720)
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule(user.email, PASSWORD)).around(compose)

    @Test
    fun continueOrStartOver() {
        compose.openFromSearch("northern", "Northern Pass")
        compose.scrollToAndClick("متابعة المشاهدة")
        compose.clickInDialog("متابعة")
        compose.waitForText("12:34")
        compose.pressBack()
        compose.scrollToAndClick("متابعة المشاهدة")
        compose.clickInDialog("من البداية")
        compose.clickAction(hasContentDescription("تقديم ١٠ ثوانٍ"))
        compose.waitForText("0:10")
    }
}

/**
 * The in-player ad break: while a title plays, the player's schedule brings an ad break after the seed's two minutes:
 * a notice, the stub's VAST ad (its wrapper resolved to the inline ad), skip once the ad has run
 * the skip delay, then the title plays on.
 */
@RunWith(RobolectricTestRunner::class)
class AdBreakTest {
    private val user = freshUser("adbreak")
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule(user.email, PASSWORD)).around(compose)

    @Test
    fun breakWhileTheTitlePlays() = compose.withAds({ player.enabled = true }) {
        val seen = synchronized(state) { state.adEvents.size }
        val events = { synchronized(state) { state.adEvents.drop(seen) } }
        compose.openFromSearch("orchard", "The Quiet Orchard")
        compose.scrollToAndClick("مشاهدة الفيلم")
        compose.playUntil { compose.shows(hasText("إعلان بعد 1")) }
        compose.playUntil { events().containsAll(listOf("wrapper_impression", "impression", "start")) }
        assertTrue(!compose.shows(hasText("تخطّي الإعلان")))
        compose.playUntil { compose.shows(hasText("تخطّي الإعلان")) }
        compose.clickText("تخطّي الإعلان")
        compose.waitUntil(5_000) { "skip" in events() }
        // A tap brings back the controls, which show the title playing again.
        compose.onRoot().performTouchInput { click() }
        compose.playUntil { compose.shows(hasContentDescription("إيقاف مؤقّت")) }
    }
}

/** The interstitial: with one configured, playing waits for the ad's skip, which then plays. */
@RunWith(RobolectricTestRunner::class)
class InterstitialGateTest {
    private val user = freshUser("gate")
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule(user.email, PASSWORD)).around(compose)

    @Test
    fun skipRunsThePlay() = compose.withAds({ interstitial.enabled = true; interstitial.seconds = 2; interstitial.cooldownSeconds = 0 }) {
        compose.openFromSearch("orchard", "The Quiet Orchard")
        compose.scrollToAndClick("مشاهدة الفيلم")
        compose.waitForText("تخطي")
        assertTrue(compose.onAllNodes(hasContentDescription("الإعدادات")).fetchSemanticsNodes().isEmpty())
        compose.clickText("تخطي")
        compose.clickAction(hasContentDescription("الإعدادات"))
    }
}

/** History lists what was watched; a row resumes it, its info button opens the title. */
@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    private val user = freshUser("history").stoppedAt(10211, 900, 2520)
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule(user.email, PASSWORD)).around(compose)

    @Test
    fun resumeThenOpenTitle() {
        compose.waitForText("الرائج الآن")
        compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("الرائج الآن"))).performScrollToNode(hasText("Continue watching"))
        // The "show all" link level with the continue-watching row's title (tapped through its
        // click action: the bottom bar may cover it).
        val y = compose.onAllNodesWithText("Continue watching").onFirst().fetchSemanticsNode().boundsInRoot.center.y
        val links = compose.onAllNodesWithText("عرض الكل")
        links[links.fetchSemanticsNodes().withIndex().minBy { abs(it.value.boundsInRoot.center.y - y) }.index].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForText("سجلّ المشاهدة")
        compose.clickText("Harbor Lights")
        compose.waitForText("15:00")
        compose.pressBack()
        compose.waitForText("سجلّ المشاهدة")
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasText("Harbor Lights"))).onFirst().performClick()
        compose.waitForText("أعجبني")
    }
}
