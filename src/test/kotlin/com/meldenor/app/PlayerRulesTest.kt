/*
 * Unit-level checks of the player's rules, one class per part: VAST loading and parsing against
 * the stub server, the ad-break scheduler's steps tick by tick, the choice of stream quality with
 * stall recovery and scene skipping, and, under Robolectric, the surface listener that stores the
 * view's size. The VAST tests fetch from TestBackend's server, so that server must be running. The
 * scheduler, quality and scene tests only call methods on objects they create themselves. The
 * surface test builds a real ExoPlayer and releases it at the end.
 */
package com.meldenor.app

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.TextureView
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ApplicationProvider
import com.meldenor.app.ads.AdBreakScheduler
import com.meldenor.app.ads.AdBreakScheduler.Step
import com.meldenor.app.ads.Vast
import com.meldenor.app.data.api.dto.EpisodeDetailResponse
import com.meldenor.app.data.api.dto.SceneDto
import com.meldenor.app.data.api.dto.StreamQualityDto
import com.meldenor.app.playback.SceneGuard
import com.meldenor.app.ui.screens.player.AutoQuality
import com.meldenor.app.ui.screens.player.PlaybackRecovery
import com.meldenor.app.ui.screens.player.PlayerPrefs
import com.meldenor.app.ui.screens.player.PlayerSurfaceListener
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** VAST: the stub's wrapper leads to its inline ad; what is not a usable VAST gives no ad. */
class VastRulesTest {
    /**
     * A getter, so the base URL is read from the server each time it is used rather than once when
     * the class is built.
     */
    private val base get() = TestBackend.server.baseUrl
    /**
     * Cuts a tracker URL down to its event parameter, so "…?event=impression&cb=1" gives
     * "impression"; a URL without "event=" comes back whole, because substringAfter returns the
     * input when the delimiter is missing.
     */
    private fun event(url: String) = url.substringAfter("event=").substringBefore('&')

    @Test
    fun wrapperHopReachesTheInlineAdAndKeepsBothHopsTrackers() = runBlocking {
        // The cachebusting macro stays in the URL as written, and the !! fails the test at once if
        // the wrapper chain yields no ad.
        val ad = Vast.load("${base}ads/vast/wrapper.xml?cb=[CACHEBUSTING]", "test")!!
        assertEquals("${base}ads/media/ad_480.mp4", ad.mediaUrl)
        assertEquals(15_000L, ad.durationMs)
        // The wrapper's trackers come before the inline ad's, so the order of each list matters in
        // these three checks.
        assertEquals(listOf("wrapper_impression", "impression"), ad.impressions.map(::event))
        assertEquals(listOf("wrapper_complete", "complete"), ad.tracking.getValue("complete").map(::event))
        assertEquals(listOf("wrapper_error", "error"), ad.errors.map(::event))
    }

    @Test
    fun badXmlMissingTagOrEmptyVastGiveNoAd() = runBlocking {
        // An HTML page and a file with no usable ad must both give null rather than throw.
        assertNull(Vast.load("${base}ads/page/landing.html", null))
        assertNull(Vast.load("${base}ads/vast/none.xml", null))
        // A VAST element that holds only an Error and no Ad parses to Empty, not to null.
        assertTrue(Vast.parse("<VAST version=\"3.0\"><Error>x</Error></VAST>") is Vast.Parsed.Empty)
        // Only progressive MP4-like files are played.
        val hls = Vast.MediaFile("a.m3u8", "application/x-mpegurl", 0, 480, 0, "streaming", "")
        // With its only candidate excluded, pickMedia has nothing left to choose and returns null.
        assertNull(Vast.pickMedia(listOf(hls)))
    }
}

/** The ad-break schedule counts watched time only, warns ahead, and spares the end of a video. */
class AdBreakScheduleTest {
    /**
     * Each tick stands for one second of watched playback, as the counts below show: ten calls
     * reach a 10 000 ms first break. Every call gets the same position and duration, and all the
     * returned steps are collected.
     */
    private fun AdBreakScheduler.watch(seconds: Int, positionMs: Long = 0, durationMs: Long = 0) =
        (1..seconds).map { tick(true, positionMs, durationMs, canInterrupt = true) }

    @Test
    fun noticeCountsDownToTheBreakThenAFullInterval() {
        val s = AdBreakScheduler(firstMs = 10_000, intervalMs = 20_000, noticeSeconds = 3)
        // Thirty ticks with playing false all stay Idle, and the first break still needs a full
        // ten watched seconds afterwards, so paused time is not counted.
        repeat(30) { assertEquals(Step.Idle, s.tick(false, 0, 0, true)) }
        // Over ten watched seconds there are six Idle steps, then notices 3, 2 and 1 on seconds 7
        // to 9, then Start on the tenth; the notices begin noticeSeconds before the break is due.
        assertEquals(List(6) { Step.Idle } + listOf(Step.Notice(3), Step.Notice(2), Step.Notice(1), Step.Start), s.watch(10))
        s.breakEnded(shown = true)
        // A shown break resets the wait to intervalMs, not to firstMs.
        assertEquals(20_000L, s.untilNextMs)
        // Seventeen seconds into the 20 s interval leaves 3 s, which is when the first notice
        // appears again.
        assertEquals(Step.Notice(3), s.watch(17).last())
    }

    @Test
    fun unshownBreakRetriesAndTheTailIsSkipped() {
        // With noticeSeconds = 0 the break starts with no notices; retryMs is the shorter wait
        // that follows a break that was not shown.
        val s = AdBreakScheduler(firstMs = 10_000, intervalMs = 20_000, noticeSeconds = 0, retryMs = 4_000)
        assertEquals(Step.Start, s.watch(10).last())
        s.breakEnded(shown = false)
        // A break that was not shown waits retryMs, 4 s, instead of the 20 s interval.
        assertEquals(4_000L, s.untilNextMs)
        // Within the last 90 s of the video the break is dropped and the next waits a full interval.
        assertEquals(List(4) { Step.Idle }, s.watch(4, positionMs = 100_000, durationMs = 150_000))
        // Here 150 000 − 100 000 leaves 50 s, which is under 90 s, so none of the four ticks gives
        // Start and the wait goes back to the interval.
        assertEquals(20_000L, s.untilNextMs)
    }
}

/** Which stream plays: the quality choice, stepping down on stalls, and scenes moving the start. */
class PlaybackChoiceTest {
    /**
     * Builds an episode with one quality per given height, in the order given, labelled
     * "<height>p" with URL "u<height>"; every other field is a fixed filler value.
     */
    private fun episode(vararg heights: Int) = EpisodeDetailResponse(
        id = 1, episodeNumber = 1, titleAr = "", seasonId = 1, seasonNumber = 1, seriesId = 1, seriesTitle = "",
        qualities = heights.map { StreamQualityDto("${it}p", it, "u$it") },
    )

    @Test
    fun qualityIsTheHeightElseTheNearestBelowElseTheLowest() {
        val ep = episode(480, 720, 1080)
        // An exact height is taken as it is. At 900 nothing matches, so the nearest height below,
        // 720, is used. At 360 nothing is below, so the lowest, 480, is used.
        assertEquals(720, ep.qualityFor(720)?.height)
        assertEquals(720, ep.qualityFor(900)?.height)
        assertEquals(480, ep.qualityFor(360)?.height)
        // A null preference gives the highest quality, 1080 here.
        assertEquals(1080, ep.qualityFor(null)?.height)
        // An episode with no qualities gives null.
        assertNull(episode().qualityFor(480))
        assertEquals(480, AutoQuality.startHeight(AutoQuality.AUTO))
        // Stepping down from 720 gives the next lower height, 480; from the lowest height there is
        // nothing below, so the result is null.
        assertEquals(480, AutoQuality.stepDown(ep.qualities, 720))
        assertNull(AutoQuality.stepDown(ep.qualities, 480))
    }

    @Test
    fun threeStallsInAMinuteLowerTheQualityInAutoModeOnly() {
        // ready(0) marks playback as ready at time 0; the calls that follow pass stall times in
        // ms.
        val r = PlaybackRecovery()
        r.ready(0)
        // Stalls at 4 s and 14 s are the first and second, so nothing is lowered yet; the third,
        // at 24 s, comes within a minute and returns true.
        assertFalse(r.shouldLower(4_000, automatic = true, lowerAvailable = true))
        assertFalse(r.shouldLower(14_000, automatic = true, lowerAvailable = true))
        assertTrue(r.shouldLower(24_000, automatic = true, lowerAvailable = true))
        // With automatic false, three stalls one second apart never lower the quality.
        listOf(60_000L, 61_000L, 62_000L).forEach { assertFalse(r.shouldLower(it, automatic = false, lowerAvailable = true)) }
    }

    @Test
    fun skippedScenesMoveStartsAndSeeks() {
        // Two scenes in ms: one to skip, from 600 000 to 615 000, and one to cover, from 900 000
        // to 905 000.
        val g = SceneGuard(listOf(SceneDto(600_000, 615_000, 1, "skip"), SceneDto(900_000, 905_000, 0, "cover")))
        // Resuming at 605 000, inside the skip scene, moves the start to its end, 615 000.
        assertEquals(615_000L, g.resumeAt(605_000))
        // A backward seek from 700 000 to 610 000 lands inside the skip scene; the expected 597
        // 000 is 3 000 before the scene's 600 000 start.
        assertEquals(597_000L, g.afterSeek(700_000, 610_000))
        // A seek to 500 000 is outside every scene, so no change is needed and the result is null.
        assertNull(g.afterSeek(0, 500_000))
        // At 902 000, inside the cover scene, the guard reports that scene as the cover, hides the
        // subtitles and sets the gain to 0.
        val covered = g.at(902_000)
        assertEquals(900_000L, covered.cover?.startMs)
        assertTrue(covered.hideSubtitles)
        assertEquals(0f, covered.gain, 0f)
    }
}

/** The player's video view: after the player takes its surface, the stored size still follows the view's. */
@RunWith(RobolectricTestRunner::class)
class PlayerSurfaceTest {
    @Test
    fun surfaceSizeFollowsTheViewAfterThePlayerTakesIt() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val player = ExoPlayer.Builder(context).build()
        val view = TextureView(context)
        // Only the width holder is kept so it can be read back; the other states are new holders
        // with fixed starting values.
        val width = mutableIntStateOf(0)
        val listener = PlayerSurfaceListener(player, view, width, mutableIntStateOf(0), mutableStateOf(null),
            mutableStateOf(VideoSize(1920, 1080)), mutableStateOf(PlayerPrefs()))
        view.surfaceTextureListener = listener
        // The surface first arrives at 320x180, before the view has been laid out.
        listener.onSurfaceTextureAvailable(SurfaceTexture(0), 320, 180)
        // Laying the view out at 640x360 after the surface was handed over must change the stored
        // width to 640.
        view.layout(0, 0, 640, 360)
        assertEquals(640, width.intValue)
        player.release()
    }
}
