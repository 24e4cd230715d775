package com.meldenor.app.ui.screens.player

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebSettings
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.meldenor.app.ads.Vast
import com.meldenor.app.ads.VastAd
import com.meldenor.app.data.api.dto.PlayerAdsDto
import com.meldenor.app.ui.components.AdWebView
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.White
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

val AdYellow = Color(0xFFFFCC00)

/**
 * Full-screen ad break shown ahead of playback: a VAST video ad when one resolves in time,
 * otherwise the configured web ad. [onCounted] is reported once the ad has run long enough
 * to count, [onFinished] when the break is over.
 */
@Composable
fun PlayerAdBreak(
    config: PlayerAdsDto,
    onCounted: () -> Unit,
    onFinished: () -> Unit,
) {
    val context = LocalContext.current
    val userAgent = remember {
        // Getting the WebView user agent can throw, so the JVM agent is used instead. Both can be
        // null, and the trackers then get no explicit agent.
        runCatching { WebSettings.getDefaultUserAgent(context) }.getOrNull()
            ?: System.getProperty("http.agent")
    }
    // The skip delay is clamped to 0..30 seconds.
    val skipSeconds = config.skipSeconds.coerceIn(0, 30)
    // The effects below run longer than a single composition, so they read the latest callbacks
    // through these.
    val counted by rememberUpdatedState(onCounted)
    val finished by rememberUpdatedState(onFinished)
    // onCounted is reported at most once per break.
    val startedHandoff = remember { mutableStateOf(false) }
    // This is remembered without keys. It still calls the current onCounted through counted.
    val onCountedOnce = remember {
        {
            if (!startedHandoff.value) {
                startedHandoff.value = true
                counted()
            }
        }
    }
    // This is not keyed on config. A new config restarts the loading effect below, and that effect
    // sets the phase again.
    val phase = remember { mutableStateOf<AdPhase>(AdPhase.Loading) }
    // A failed video falls back to the web ad when there is one, otherwise ends the break.
    val onFailedPhase = remember(config) {
        { phase.value = if (config.webUrl.isNotBlank()) AdPhase.Web(config.webUrl) else AdPhase.Done }
    }
    // Resolve the VAST ad within 7 seconds; without one, show the web ad or end the break.
    LaunchedEffect(config) {
        // A blank VAST address skips the request. A timeout also gives null, which falls through
        // to the web ad or ends the break.
        val ad = if (config.vastUrl.isBlank()) null
        else withTimeoutOrNull(7_000) { loadAd(config, userAgent) }
        phase.value = when {
            ad != null -> AdPhase.Video(ad)
            config.webUrl.isNotBlank() -> AdPhase.Web(config.webUrl)
            else -> AdPhase.Done
        }
    }
    // Reaching Done hands control back to the caller.
    LaunchedEffect(phase.value) {
        if (phase.value is AdPhase.Done) finished()
    }
    val onVideoDone = remember { { phase.value = AdPhase.Done } }

    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            // Swallow taps so nothing underneath the ad receives them.
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {},
            ),
    ) {
        when (val p = phase.value) {
            // Done keeps showing the spinner on black until the caller takes the break away.
            AdPhase.Loading, AdPhase.Done -> {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center).size(44.dp),
                    color = AdYellow,
                    strokeWidth = 3.dp,
                )
                AdBadge(remainingMs = null, modifier = Modifier.align(Alignment.BottomStart))
            }
            is AdPhase.Video -> VideoAdLayer(
                ad = p.ad,
                skipSeconds = skipSeconds,
                userAgent = userAgent,
                onCounted = onCountedOnce,
                onFailed = onFailedPhase,
                onDone = onVideoDone,
            )
            is AdPhase.Web -> {
                // A web ad runs for 10 to 120 seconds.
                val maxSeconds = config.webSeconds.coerceIn(10, 120)
                WebAdLayer(
                    url = p.url,
                    skipSeconds = skipSeconds,
                    maxSeconds = maxSeconds,
                    onCounted = onCountedOnce,
                    onDone = onVideoDone,
                )
            }
        }
    }
}

// MARK: - Video

/**
 * Plays a VAST video ad with its tracking events, skip control and click-through.
 */
@Composable
private fun VideoAdLayer(
    ad: VastAd,
    skipSeconds: Int,
    userAgent: String?,
    onCounted: () -> Unit,
    onFailed: () -> Unit,
    onDone: () -> Unit,
) {
    val context = LocalContext.current
    val currentOnCounted = rememberUpdatedState(onCounted)
    val counted by currentOnCounted
    val currentOnFailed = rememberUpdatedState(onFailed)
    val failed by currentOnFailed
    val currentOnDone = rememberUpdatedState(onDone)
    val done by currentOnDone

    val player = remember(ad) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(ad.mediaUrl))
            playWhenReady = true
            prepare()
        }
    }
    val position = remember { mutableLongStateOf(0L) }
    val duration = remember { mutableLongStateOf(ad.durationMs) }
    val started = remember { mutableStateOf(false) }
    // Tracking events already sent for this ad.
    val fired = remember { mutableSetOf<String>() }

    // MARK: Player signals

    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                when (state) {
                    // READY can come again after rebuffering. The started flag keeps the
                    // impression and start pings to the first time only.
                    Player.STATE_READY -> if (!started.value) {
                        started.value = true
                        ad.impressions.forEach { Vast.ping(listOf(it), userAgent) }
                        Vast.ping(ad.tracking["creativeView"] ?: emptyList(), userAgent)
                        Vast.ping(ad.tracking["start"] ?: emptyList(), userAgent)
                        Vast.ping(ad.tracking["fullscreen"] ?: emptyList(), userAgent)
                        Vast.ping(ad.tracking["expand"] ?: emptyList(), userAgent)
                    }
                    // An ad that ends before it ever started sends no complete ping and is not
                    // counted.
                    Player.STATE_ENDED -> if (started.value) {
                        // Only an ad that actually played is reported complete.
                        fire(fired, ad, userAgent, "complete")
                        counted()
                        done()
                    }
                    else -> Unit
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                // Before the ad started: report VAST error 402 and fall back.
                if (!started.value) {
                    Vast.ping(ad.errors, userAgent, mapOf("ERRORCODE" to "402"))
                    failed()
                }
                // After it started, the ad simply ends.
                else done()
            }
        }
        player.addListener(listener)
        // Removes the listener and releases the ad's player when the layer leaves.
        onDispose {
            player.removeListener(listener)
            player.release()
        }
    }

    // If playback has not started within 10 seconds, report error 402 and fall back.
    LaunchedEffect(player) {
        delay(10_000)
        if (!started.value) {
            Vast.ping(ad.errors, userAgent, mapOf("ERRORCODE" to "402"))
            failed()
        }
    }

    // MARK: Progress

    LaunchedEffect(player) {
        while (true) {
            delay(200)
            position.longValue = player.currentPosition
            val d = player.duration
            // player.duration is not positive until the player knows the length, so the VAST
            // duration stays in use until then.
            if (d > 0) duration.longValue = d
            if (started.value && duration.longValue > 0L) {
                // Quartile trackers follow the playback position.
                val ratio = position.longValue.toFloat() / duration.longValue
                if (ratio >= 0.25f) fire(fired, ad, userAgent, "firstQuartile")
                if (ratio >= 0.50f) fire(fired, ad, userAgent, "midpoint")
                if (ratio >= 0.75f) fire(fired, ad, userAgent, "thirdQuartile")
            }

            // This runs again on every tick past the delay. The callback passed in reports at most
            // once, so repeats do nothing. With a 0 s delay it counts on the first tick after
            // start.
            if (started.value && position.longValue >= skipSeconds * 1000L) counted()
        }
    }

    // MARK: Lifecycle — pause with the app, resume a started ad that has not ended.

    val lifecycle = LocalLifecycleOwner.current.lifecycle
    DisposableEffect(lifecycle, player, effect = VideoAdLifecycleEffect(lifecycle, player, fired, ad, userAgent.orEmpty(), started))

    Box(Modifier.fillMaxSize()) {
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    useController = false
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    setShutterBackgroundColor(android.graphics.Color.BLACK)
                    // This keeps the screen awake while the ad is on screen, even though there are
                    // no playback controls.
                    keepScreenOn = true
                    this.player = player
                }
            },
            modifier = Modifier.fillMaxSize(),
            onRelease = { it.player = null },
        )
        // Shown until the video starts.
        if (!started.value) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center).size(44.dp),
                color = AdYellow,
                strokeWidth = 3.dp,
            )
        }

        // Before the video starts the full delay is shown. After that it rounds up to whole
        // seconds: with a 5 s delay at 1,200 ms, (5000 − 1200 + 999) / 1000 = 4, and it never goes
        // below 0.
        val remaining = if (!started.value) skipSeconds
        else ((skipSeconds * 1000L - position.longValue + 999L) / 1000L)
            .toInt().coerceAtLeast(0)
        // If the length is unknown the badge shows no clock, because AdBadge skips the time when
        // it is null.
        val remainingMs = if (duration.longValue > 0) {
            (duration.longValue - position.longValue).coerceAtLeast(0L)
        } else null
        val progress = if (duration.longValue > 0) {
            position.longValue.toFloat() / duration.longValue.toFloat()
        } else 0f
        // The skip control is offered only when the length is unknown or the ad runs
        // more than a second past the skip delay.
        val showRemaining = duration.longValue <= 0L || duration.longValue > skipSeconds * 1000L + 1_000L
        val skip = remember(ad, fired, userAgent) {
            VideoAdSkipAction(fired, ad, userAgent.orEmpty(), currentOnCounted, currentOnDone)
        }

        // MARK: Click-through

        val learnMore = ad.clickThrough?.let { target ->
            remember(ad, player, userAgent, context, target) {
                {
                    // Ping the click trackers, pause the ad and open the page outside the app.
                    Vast.ping(ad.clickTracking, userAgent)
                    // Pausing here lets ON_RESUME restart the ad when the user comes back from the
                    // page.
                    player.pause()
                    openExternally(context, target)
                }
            }
        }

        AdChrome(remainingMs, progress, remaining, showRemaining, skip, learnMore)
    }
}

/** Pauses the ad with the app and resumes a started ad that has not ended. */
internal fun videoAdLifecycleEffect(
    lifecycle: Lifecycle,
    player: ExoPlayer,
    fired: MutableSet<String>,
    ad: VastAd,
    userAgent: String,
    started: MutableState<Boolean>,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    val observer = LifecycleEventObserver { _, event ->
        when (event) {
            // Pausing only sends the pause tracker if the ad was actually playing. fire()
            // limits that to one ping per ad.
            Lifecycle.Event.ON_PAUSE -> if (player.isPlaying) {
                player.pause()
                fire(fired, ad, userAgent, "pause")
            }
            // Only an ad that started and has not ended is resumed. That includes one paused
            // by the click-through.
            Lifecycle.Event.ON_RESUME -> if (started.value
                && player.playbackState != Player.STATE_ENDED
            ) player.play()
            else -> Unit
        }
    }
    lifecycle.addObserver(observer)
    return VideoAdLifecycleDisposable(lifecycle, observer)
}

/** Skip: pings the skip trackers once, counts the ad and ends it. */
internal fun skipVideoAd(
    fired: MutableSet<String>,
    ad: VastAd,
    userAgent: String,
    counted: State<() -> Unit>,
    done: State<() -> Unit>,
) {
    fire(fired, ad, userAgent, "skip")
    counted.value()
    done.value()
}

// MARK: - Web ad

/**
 * Shows the web ad in a `WebView` and counts its time: it counts once [skipSeconds] have
 * passed after loading and ends after [maxSeconds].
 */
@Composable
private fun WebAdLayer(
    url: String,
    skipSeconds: Int,
    maxSeconds: Int,
    onCounted: () -> Unit,
    onDone: () -> Unit,
) {
    val counted by rememberUpdatedState(onCounted)
    val done by rememberUpdatedState(onDone)
    val loaded = remember { mutableStateOf(false) }
    val elapsed = remember { mutableIntStateOf(0) }
    // The page counts as loaded after 8 seconds at the latest.
    LaunchedEffect(Unit) {
        delay(8_000)
        loaded.value = true
    }
    // Time is only counted once the page has loaded.
    LaunchedEffect(loaded.value) {
        // The key changes only from false to true, so whichever of onLoaded or the 8 s timer comes
        // first starts the counter. The other one sets the same value and does not restart it.
        if (!loaded.value) return@LaunchedEffect
        // The loop only checks after its first second, so a zero delay has to count here, at load
        // time.
        if (skipSeconds <= 0) counted()
        // elapsed is kept across restarts of this effect. A break that has already reached its
        // limit ends at once.
        if (elapsed.intValue >= maxSeconds) return@LaunchedEffect done()
        while (true) {
            delay(1_000)
            elapsed.intValue += 1
            // Example with a 5 s delay and a 30 s limit: it counts at 5 s, and ends at 30 s. The
            // repeated calls after 5 s are absorbed by the caller.
            if (elapsed.intValue >= skipSeconds) counted()
            if (elapsed.intValue >= maxSeconds) return@LaunchedEffect done()
        }
    }

    Box(Modifier.fillMaxSize()) {
        AdWebView(
            url = url,
            modifier = Modifier.fillMaxSize(),
            onLoaded = { loaded.value = true },
        )
        if (!loaded.value) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center).size(44.dp),
                color = AdYellow,
                strokeWidth = 3.dp,
            )
        }

        val remainingMs = if (loaded.value)
            ((maxSeconds - elapsed.intValue) * 1000L).coerceAtLeast(0L) else null
        // Example: 15 s into a 30 s web ad gives a progress of 0.5.
        val progress = if (loaded.value) elapsed.intValue.toFloat() / maxSeconds.toFloat() else 0f
        val remaining = if (loaded.value)
            (skipSeconds - elapsed.intValue).coerceAtLeast(0) else skipSeconds

        val skip = {
            counted()
            done()
        }

        // A web ad always shows the skip control. Its limit is at least 10 s, so there is always
        // time left to count down.
        AdChrome(remainingMs, progress, remaining, true, skip, null)
    }
}

/**
 * Overlay shared by both ad layers: bottom gradient, ad badge, skip control, the optional
 * "learn more" button and the progress bar.
 */
@Composable
private fun BoxScope.AdChrome(
    remainingMs: Long?,
    progress: Float,
    skipIn: Int,
    showSkip: Boolean,
    onSkip: () -> Unit,
    onLearnMore: (() -> Unit)?,
) {
    Box(
        Modifier
            .align(Alignment.BottomCenter)
            .fillMaxWidth()
            .height(120.dp)
            .background(
                Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.55f))),
            ),
    )

    AdBadge(remainingMs, Modifier.align(Alignment.BottomStart))

    if (showSkip) {
        val canSkip = skipIn <= 0
        // Rounded on the start corners only.
        val shape = RoundedCornerShape(topStart = 6.dp, bottomStart = 6.dp)
        Row(
            Modifier
                .align(Alignment.BottomEnd)
                .padding(bottom = 30.dp)
                .clip(shape)
                .background(Color.Black.copy(alpha = if (canSkip) 0.75f else 0.55f))
                .border(1.dp, White.copy(alpha = if (canSkip) 0.8f else 0.3f), shape)
                .then(if (canSkip) Modifier.clickable(onClick = onSkip) else Modifier)
                .padding(horizontal = 18.dp, vertical = 11.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (canSkip) {
                Text("تخطّي الإعلان", color = White, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold, fontFamily = Cairo)
                Spacer(Modifier.width(9.dp))
                SkipNextIcon(Modifier.size(14.dp))
            } else {
                Text(
                    "\u062a\u062e\u0637\u064d\u0651 \u0628\u0639\u062f $skipIn",
                    color = White.copy(alpha = 0.92f),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = Cairo,
                )
            }
        }
    }

    if (onLearnMore != null) {
        Row(
            Modifier
                .align(Alignment.TopStart)
                .padding(18.dp)
                .clip(RoundedCornerShape(100))
                .background(White)
                .clickable(onClick = onLearnMore)
                .padding(horizontal = 14.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("اعرف المزيد", color = Color(0xFF111111), fontSize = 12.sp, fontWeight = FontWeight.ExtraBold, fontFamily = Cairo)
            Spacer(Modifier.width(6.dp))
            AppIcon("globe", 14.dp, Color(0xFF111111), 2f)
        }
    }

    // The progress bar always fills left to right.
    CompositionLocalProvider(
        LocalLayoutDirection provides LayoutDirection.Ltr,
    ) {
        Box(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(3.dp)
                .background(White.copy(alpha = 0.25f)),
        ) {
            Box(
                Modifier.fillMaxHeight().fillMaxWidth(progress.coerceIn(0f, 1f)).background(AdYellow),
            )
        }
    }
}

// MARK: - Pieces

/**
 * The "ad" badge, followed by the remaining time when it is known.
 */
@Composable
private fun AdBadge(
    remainingMs: Long?,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier
            .padding(start = 18.dp, bottom = 18.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(Color.Black.copy(alpha = 0.55f))
            .padding(horizontal = 8.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .clip(RoundedCornerShape(3.dp))
                .background(AdYellow)
                .padding(horizontal = 7.dp, vertical = 1.dp),
        ) {
            Text("إعلان", color = Color(0xFF1A1200), fontSize = 11.sp, fontWeight = FontWeight.ExtraBold, fontFamily = Cairo)
        }
        remainingMs?.let { ms ->
            Spacer(Modifier.width(8.dp))
            Text(formatAdClock(ms), color = White, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = Cairo)
        }
    }
}

/**
 * A small pill announcing an ad in [seconds] seconds.
 */
@Composable
fun AdNoticePill(
    seconds: Int,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier
            .clip(RoundedCornerShape(6.dp))
            .background(Color.Black.copy(alpha = 0.62f))
            .padding(horizontal = 11.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(7.dp).clip(CircleShape).background(AdYellow))
        Spacer(Modifier.width(8.dp))
        Text(
            "إعلان بعد $seconds",
            color = White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = Cairo,
        )
    }
}

/**
 * A play triangle followed by a bar, drawn as the skip icon.
 */
@Composable
private fun SkipNextIcon(modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val w = size.width
        val h = size.height
        val triangle = Path().apply {
            moveTo(0f, 0f)
            lineTo(w * 0.72f, h / 2f)
            lineTo(0f, h)
            close()
        }
        drawPath(triangle, Color.White)
        // The triangle ends at 72% of the width and the bar covers 78% to 100%, which leaves a 6%
        // gap between them.
        drawRect(color = Color.White, topLeft = Offset(w * 0.78f, 0f), size = Size(w * 0.22f, h))
    }
}

// MARK: - Helpers

/** Opens an http(s) address in an external app; anything else is ignored. */
private fun openExternally(context: Context, url: String) {
    val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return
    // Only web addresses are handed to the system.
    if (uri.scheme?.lowercase() !in setOf("http", "https")) return
    // If no app can open the address, the error is swallowed and nothing happens.
    runCatching {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}

/**
 * Pings the trackers for [event] at most once per ad; [fired] records what was already sent.
 */
internal fun fire(fired: MutableSet<String>, ad: VastAd, userAgent: String?, event: String) {
    // Set.add returns false when the event is already recorded. That is what keeps each event to a
    // single ping.
    if (fired.add(event)) Vast.ping(ad.tracking[event] ?: emptyList(), userAgent)
}

/** Remaining time as `m:ss`, rounded up to whole seconds. */
private fun formatAdClock(ms: Long): String {
    // Rounds up so the clock shows 0:00 only at the very end. For example, 61,001 ms gives 62 s,
    // which is "1:02".
    val total = ((ms + 999) / 1000).coerceAtLeast(0)
    return "%d:%02d".format(total / 60, total % 60)
}
