/*
 * Plays one episode in ExoPlayer inside Compose and links playback to the screen's controls,
 * gestures and overlays. The player composable holds all playback and UI state in remembered
 * holders. One player listener, a 500 ms polling loop, a censored-scene loop and an ad-break loop
 * write into that state, and the overlays, gestures and settings sheet read it. Every seek goes
 * through one seekTo lambda, so the scene guard, stall recovery and auto-hide timer all learn of
 * it. The smaller composables draw parts of that state, and the private helpers build the media
 * item, style subtitles and turn the player's Tracks into the lists the settings sheet shows.
 */
package com.meldenor.app.ui.screens.player

import com.meldenor.app.DeviceProfile
import com.meldenor.app.ui.screens.tv.TvPlayerControls
import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.os.SystemClock
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.SubtitleView
import com.meldenor.app.ads.AdBreakScheduler
import com.meldenor.app.ads.AdsCenter
import com.meldenor.app.data.api.dto.SceneDto
import com.meldenor.app.data.api.dto.StreamQualityDto
import com.meldenor.app.playback.CleanIntro
import com.meldenor.app.playback.SceneGuard
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.White
import com.meldenor.app.ui.viewmodel.PlayerViewModel
import kotlin.math.roundToInt
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/** Speeds of the settings sheet's speed row, index for index with [PLAYBACK_SPEED_LABELS]. */
val PLAYBACK_SPEEDS: List<Float> = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)

/**
 * Read by the same index as PLAYBACK_SPEEDS: the settings sheet's choice i sets PLAYBACK_SPEEDS[i]
 * and shows PLAYBACK_SPEED_LABELS[i], so both lists must keep the same length and order.
 */
val PLAYBACK_SPEED_LABELS: List<String> = listOf("0.5×", "0.75×", "1×", "1.25×", "1.5×", "2×")

/** Label of the side-loaded subtitle file (the episode's subtitle_url), as the settings sheet names it. */
private const val EXTERNAL_SUBTITLE_LABEL = "العربية (ملف KOVI)"

/**
 * Shown as the quality and audio choice whenever no track override is set, and in the controls'
 * quality chip when no height is known.
 */
private const val AUTO_LABEL = "تلقائي"
/**
 * Shown as the subtitle choice once the text track type is turned off.
 */
private const val NO_SUBTITLES_LABEL = "بدون ترجمة"

/**
 * The video player: ExoPlayer on a TextureView with side-loaded subtitles, touch gestures
 * (tap, double-tap seek, long-press 2×, brightness and volume drags, pinch to fill), the controls
 * overlay, the settings sheet, censored-scene handling ([SceneGuard]), stall recovery by quality,
 * and in-player ad breaks. On leaving, the position goes to history ([ReportPlaybackOnDispose]).
 */
@Composable
fun NetflixPlayer(
    streamUrl: String,
    model: PlayerViewModel,
    subtitleUrl: String?,
    startPositionMs: Long,
    scenes: List<SceneDto>,
    availableQualities: List<StreamQualityDto> = emptyList(),
    currentHeight: Int? = null,
    onSelectQuality: (Int) -> Unit = {},
    onRefreshUrl: (() -> Unit)? = null,
    onControlsVisible: (Boolean) -> Unit = {},
    title: String = "",
    onHeightChanged: (Int) -> Unit = {},
    onLog: (String) -> Unit = {},
    showAutoQuality: Boolean = false,
) {
    // When the context is not an Activity, activity is null, and the keep-screen-on flag,
    // brightness drags and the brightness restore all do nothing.
    val context = LocalContext.current
    val activity = context as? Activity
    val scope = rememberCoroutineScope()
    val prefs = rememberPlayerPrefs()
    // The bandwidth meter is shared across the app and handed to the player here, so its estimates
    // carry over from earlier playback.
    val bandwidthMeter = remember { DefaultBandwidthMeter.getSingletonInstance(context) }
    val exoPlayer = remember {
        // Built once for the life of this composition; playWhenReady makes playback start as soon
        // as prepare() has loaded enough.
        ExoPlayer.Builder(context).setBandwidthMeter(bandwidthMeter).build().apply { playWhenReady = true }
    }
    // Long-lived listeners and loops call log, and through it they always reach the caller's
    // latest onLog.
    val log by rememberUpdatedState(onLog)
    // Declared first so it is disposed last: it reads the final position, then releases the player.
    val currentOnMeasured = rememberUpdatedState<(Int) -> Unit> { kbps -> log("📶 $kbps kbps") }
    DisposableEffect(exoPlayer) { ReportPlaybackOnDispose(exoPlayer, model, bandwidthMeter, currentOnMeasured) }
    // The flag is added on entry; the disposable returned below receives the same window, or null
    // when there is no activity.
    DisposableEffect(activity) {
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        WindowFlagsDisposable(activity?.window)
    }

    // A new scene list builds a new guard, and that restarts the scene loop keyed on the guard.
    val guard = remember(scenes) { SceneGuard(scenes) }
    // Stall timing passes through this object in order: sourceChanged on each new source, ready on
    // STATE_READY, seek on every seek, and shouldLower on each buffering state.
    val recovery = remember { PlaybackRecovery() }
    val isPlaying = remember { mutableStateOf(false) }
    val buffering = remember { mutableStateOf(true) }
    val playerError = remember { mutableStateOf<PlaybackException?>(null) }
    val videoSize = remember { mutableStateOf(VideoSize.UNKNOWN) }
    val tracks = remember { mutableStateOf(Tracks.EMPTY) }
    // Starts at startPositionMs, so the timeline shows the resume point before the polling loop's
    // first read.
    val position = remember { mutableLongStateOf(startPositionMs) }
    val bufferedMs = remember { mutableLongStateOf(0L) }
    val durationMs = remember { mutableLongStateOf(0L) }
    val surfaceWidthPx = remember { mutableIntStateOf(0) }
    val surfaceHeightPx = remember { mutableIntStateOf(0) }
    val textureViewRef = remember { mutableStateOf<TextureView?>(null) }
    val hostView = remember { mutableStateOf<View?>(null) }
    val hideSubtitles = remember { mutableStateOf(false) }
    val lastCover = remember { mutableStateOf<SceneGuard.Scene?>(null) }
    val coverOn = remember { mutableStateOf(false) }
    // CONFLATED holds at most one wake-up and trySend never blocks, so several seeks or play/pause
    // changes between checks wake the scene loop only once.
    val guardWake = remember { Channel<Unit>(Channel.CONFLATED) }
    val feedback = remember { mutableStateOf<Feedback?>(null) }
    val controlsVisible = remember { mutableStateOf(true) }
    // A counter with no meaning beyond change: each increment restarts the 4 s auto-hide timer,
    // because the timer effect is keyed on it.
    val interaction = remember { mutableIntStateOf(0) }
    val locked = remember { mutableStateOf(false) }
    val settingsOpen = remember { mutableStateOf(false) }
    val qualityMenuOpen = remember { mutableStateOf(false) }
    // PLAYBACK_SPEEDS.indexOf(1f) is 2, so the sheet opens on normal speed, and releasing a long
    // press returns to this speed.
    val speedIndex = remember { mutableIntStateOf(PLAYBACK_SPEEDS.indexOf(1f)) }
    val boosted = remember { mutableStateOf(false) }
    val seekFlash = remember { mutableStateOf<SeekFlash?>(null) }
    // Bumping this counter restarts the 600 ms timer, so double taps in a row keep the +10/-10
    // flash on screen.
    val seekFlashTick = remember { mutableIntStateOf(0) }
    val hud = remember { mutableStateOf<HudKind?>(null) }
    // Bumping this counter restarts the 900 ms timer, so the HUD stays while a drag keeps changing
    // the level.
    val hudTick = remember { mutableIntStateOf(0) }
    val brightness = remember {
        // A window with no override reports a negative screenBrightness, so the drag starts from
        // 0.5 then, and also when there is no activity.
        mutableFloatStateOf(activity?.window?.attributes?.screenBrightness?.takeIf { it >= 0f } ?: 0.5f)
    }
    val audioManager = remember { context.getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    // At least 1, so the division below and the level-to-step conversion never divide by zero.
    val maxVolume = remember { audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1) }
    val volume = remember {
        // The level is a fraction of the music stream's maximum; for example, volume 9 of 15
        // starts the bar at 0.6.
        mutableFloatStateOf(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / maxVolume)
    }
    val selectedQualityLabel = remember { mutableStateOf(AUTO_LABEL) }
    val selectedAudioLabel = remember { mutableStateOf(AUTO_LABEL) }
    val selectedTextLabel = remember { mutableStateOf(EXTERNAL_SUBTITLE_LABEL) }
    // The address whose HTTP failure already asked for fresh links, so a refused link is
    // refreshed once and not in a loop.
    val refreshedFor = remember { mutableStateOf<String?>(null) }
    // Worked out once from the scenes and the start position; the timer effect below clears it
    // after 4 s.
    val introOn = remember { mutableStateOf(CleanIntro.shouldPlay(scenes, startPositionMs)) }

    // The player listener is registered once per player, so these updated-state holders are how it
    // reads the caller's current URL, callbacks and quality list.
    val currentUrl by rememberUpdatedState(streamUrl)
    val currentOnRefreshUrl by rememberUpdatedState(onRefreshUrl)
    val currentOnHeightChanged by rememberUpdatedState(onHeightChanged)
    val currentOnControlsVisible by rememberUpdatedState(onControlsVisible)
    val currentAuto by rememberUpdatedState(showAutoQuality)
    val currentQualities by rememberUpdatedState(availableQualities)
    val currentStreamHeight by rememberUpdatedState(currentHeight)

    // The first source opens at the start position, moved out of any skipped scene; a later one
    // (another quality, a refreshed link) continues where playback is.
    LaunchedEffect(streamUrl, subtitleUrl) {
        val at = if (exoPlayer.currentMediaItem == null) guard.resumeAt(startPositionMs) else exoPlayer.currentPosition
        // Setting the item replaces the source; prepare() loads it, and the old error and stall
        // history are cleared because they belonged to the previous source.
        exoPlayer.setMediaItem(mediaItemFor(streamUrl, subtitleUrl), at)
        exoPlayer.prepare()
        playerError.value = null
        recovery.sourceChanged()
        // The log keeps only the last 60 characters of the address, with the query string cut off,
        // followed by the start time.
        log("▶ ${streamUrl.substringBefore('?').takeLast(60)} @ ${at} ms")
    }

    // One listener for the player's life, turning player events into the state read by the UI and
    // the recovery logic.
    DisposableEffect(exoPlayer) {
        val listener = object : Player.Listener {
            // Waking the scene loop here lets it react to play and pause at once instead of after
            // its current wait.
            override fun onIsPlayingChanged(playing: Boolean) {
                isPlaying.value = playing
                guardWake.trySend(Unit)
            }

            override fun onPlaybackStateChanged(state: Int) {
                // Only STATE_BUFFERING shows the spinner; idle, ready and ended all hide it.
                buffering.value = state == Player.STATE_BUFFERING
                val now = SystemClock.elapsedRealtime()
                if (state == Player.STATE_READY) {
                    recovery.ready(now)
                    playerError.value = null
                    // A Working toast, such as a quality switch in progress, stays until the new
                    // source is ready; Instant toasts end on their own timer.
                    if (feedback.value?.kind == FeedbackKind.Working) feedback.value = null
                }
                if (state == Player.STATE_BUFFERING) {
                    // Repeated stalls in auto mode step the stream down one quality.
                    val lower = AutoQuality.stepDown(currentQualities, currentStreamHeight ?: 0)
                    // Both parts are needed: shouldLower also learns whether a lower step exists,
                    // and the null check lets lower be used as a height.
                    if (recovery.shouldLower(now, currentAuto, lower != null) && lower != null) {
                        log("📉 stalls: ${lower}p")
                        // The caller answers with a new stream URL, and the source effect then
                        // continues from the current position at the lower height.
                        currentOnHeightChanged(lower)
                    }
                }
            }

            override fun onVideoSizeChanged(size: VideoSize) {
                videoSize.value = size
            }

            override fun onTracksChanged(t: Tracks) {
                tracks.value = t
            }

            // Any Working toast is dropped, because the switch it announced has failed.
            override fun onPlayerError(error: PlaybackException) {
                log("⚠️ ${error.errorCodeName}: ${error.message}")
                if (feedback.value?.kind == FeedbackKind.Working) feedback.value = null
                // A refused or expired link (an HTTP error code) is fetched again, once per address.
                val refresh = currentOnRefreshUrl
                // For example, address A fails with an HTTP code: A is recorded and fresh links
                // are asked for. If address B then fails, it is refreshed too. If A fails again,
                // the error panel is shown instead.
                if (refresh != null && IsInvalidResponseCode(error.cause) && refreshedFor.value != currentUrl) {
                    refreshedFor.value = currentUrl
                    refresh()
                } else {
                    playerError.value = error
                }
            }
        }
        exoPlayer.addListener(listener)
        // The disposable returned here receives the player and this listener.
        PlayerListenerDisposable(exoPlayer, listener)
    }

    // hostView is set inside the view factory; because it is state, setting it recomposes, and the
    // cue listener is then attached to that host.
    hostView.value?.let { host ->
        DisposableEffect(exoPlayer, host) {
            val listener = SubtitleCueListener(host, hideSubtitles)
            exoPlayer.addListener(listener)
            SubtitleListenerDisposable(exoPlayer, listener)
        }
    }

    // Position, buffer and duration for the controls; while playing, progress is also saved every
    // half minute.
    LaunchedEffect(exoPlayer) {
        // Counts only time spent playing, in 500 ms steps, so 60 playing ticks make one 30 s
        // report and paused time never counts.
        var playedSinceReport = 0L
        while (true) {
            position.longValue = exoPlayer.currentPosition
            bufferedMs.longValue = exoPlayer.bufferedPosition
            // A duration of zero or less, such as the unset value before loading, is stored as 0
            // so the controls treat it as unknown.
            durationMs.longValue = exoPlayer.duration.takeIf { it > 0L } ?: 0L
            if (exoPlayer.isPlaying) playedSinceReport += 500L
            if (playedSinceReport >= 30_000L) {
                playedSinceReport = 0L
                // Position and duration go out in whole seconds, truncated; an unknown duration is
                // sent as null.
                model.reportProgress((position.longValue / 1000).toInt(), (durationMs.longValue / 1000).toInt().takeIf { it > 0 })
            }
            delay(500)
        }
    }

    // Censored scenes: cover, mute or skip them as playback reaches them. Near a scene the state is
    // checked often; elsewhere the loop sleeps until the next checkpoint or until a seek or a
    // play/pause wakes it.
    LaunchedEffect(guard) {
        // With no scenes to guard, the loop never starts.
        if (guard.isEmpty) return@LaunchedEffect
        while (true) {
            val pos = exoPlayer.currentPosition
            val st = guard.at(pos, durationMs.longValue)
            // The guard may ask for a jump past a skipped scene, set a gain on the player's own
            // volume to mute, and hide subtitles.
            st.skipTo?.let { exoPlayer.seekTo(it) }
            exoPlayer.volume = st.gain
            hideSubtitles.value = st.hideSubtitles
            // The last cover is kept after the scene ends, so the fade-out still draws it instead
            // of an empty cover.
            if (st.cover != null) lastCover.value = st.cover
            coverOn.value = st.cover != null
            // For example, at 10_000 ms with the next checkpoint at 10_300 the loop sleeps 300 ms;
            // with no checkpoint ahead it sleeps 1 s; near a scene it checks every 50 ms.
            val wait = if (guard.isNear(pos)) 50L
            else ((guard.nextCheckpointAfter(pos) ?: (pos + 1_000L)) - pos).coerceIn(50L, 1_000L)
            // A wake from a seek or play/pause ends the wait early; a timeout just starts the next
            // check.
            withTimeoutOrNull(wait) { awaitGuardWake(guardWake) }
        }
    }

    // Read from the stored prefs, so a change saved through setAspect comes back here and
    // re-applies the matrix.
    val aspectMode = prefs.value.aspectMode
    LaunchedEffect(aspectMode, videoSize.value, textureViewRef.value) {
        val tv = textureViewRef.value ?: return@LaunchedEffect
        // Runs again when the mode, the video size or the texture view changes; the surface size
        // is read as it stands and is not a key.
        applyMatrix(tv, surfaceWidthPx.intValue, surfaceHeightPx.intValue, videoSize.value.width, videoSize.value.height, aspectMode)
    }

    // In-player ad breaks for users who see ads: watched time is counted, a notice runs ahead of
    // each break, and the break pauses the episode.
    val adsConfig = remember { AdsCenter.playerAds() }
    // There is no scheduler when the app has no player ad config, and the ad loop below then
    // returns at once; minutes become milliseconds, for example 5 becomes 300_000.
    val scheduler = remember(adsConfig) {
        adsConfig?.let { AdBreakScheduler(it.firstMinutes * 60_000L, it.intervalMinutes * 60_000L) }
    }
    val adNotice = remember { mutableIntStateOf(0) }
    val adBreakOn = remember { mutableStateOf(false) }
    LaunchedEffect(scheduler) {
        val s = scheduler ?: return@LaunchedEffect
        while (true) {
            delay(1_000)
            // A break never interrupts while the settings sheet is open, while another break is
            // running, or while a censored scene is covered.
            val canInterrupt = !settingsOpen.value && !adBreakOn.value && !coverOn.value
            // Called once a second: Idle clears the notice, Notice shows a countdown, and Start
            // pauses the episode and opens the break.
            when (val step = s.tick(exoPlayer.isPlaying, exoPlayer.currentPosition, durationMs.longValue, canInterrupt)) {
                AdBreakScheduler.Step.Idle -> adNotice.intValue = 0
                is AdBreakScheduler.Step.Notice -> adNotice.intValue = step.secondsLeft
                AdBreakScheduler.Step.Start -> {
                    adNotice.intValue = 0
                    exoPlayer.pause()
                    adBreakOn.value = true
                }
            }
        }
    }
    // Called where the controls are drawn, so the position ticks recompose the controls alone.
    val adMarkers: () -> List<Long> = {
        if (scheduler != null && durationMs.longValue > 0L) {
            // For example, with position 60_000, untilNextMs 240_000, everyMs 600_000 and duration
            // 1_500_000, the markers are 300_000 and 900_000; the list never holds more than 20.
            generateSequence(position.longValue + scheduler.untilNextMs) { it + scheduler.everyMs }
                .takeWhile { it < durationMs.longValue }.take(20).toList()
        } else emptyList()
    }

    // Any change to a key cancels the wait and starts it again; the controls hide 4 s after the
    // last interaction, and only while they are shown, playback runs and the sheet is closed.
    LaunchedEffect(controlsVisible.value, isPlaying.value, interaction.intValue, settingsOpen.value) {
        if (controlsVisible.value && isPlaying.value && !settingsOpen.value) {
            delay(4_000)
            controlsVisible.value = false
        }
    }
    val showControls = controlsVisible.value && !locked.value && !adBreakOn.value
    // Tells the caller each time the controls appear or disappear; locked or during an ad break
    // counts as hidden.
    LaunchedEffect(showControls) { currentOnControlsVisible(showControls) }
    LaunchedEffect(feedback.value) {
        val f = feedback.value ?: return@LaunchedEffect
        // Only Instant toasts hide themselves after holdMs; Working ones are cleared by the
        // listener on ready or on error.
        if (f.kind == FeedbackKind.Instant) {
            delay(f.holdMs)
            feedback.value = null
        }
    }
    LaunchedEffect(hudTick.intValue) {
        // Also runs once at first composition, when the HUD is already null.
        delay(900)
        hud.value = null
    }
    LaunchedEffect(seekFlashTick.intValue) {
        delay(600)
        seekFlash.value = null
    }
    LaunchedEffect(Unit) {
        // The intro toast shows for 4 s and then hides.
        if (introOn.value) {
            delay(4_000)
            introOn.value = false
        }
    }
    // The screen brightness set by the drag belongs to the player only.
    DisposableEffect(activity) {
        // On leaving, the window's brightness override is removed, so the screen returns to the
        // system's brightness.
        onDispose {
            activity?.window?.let { w ->
                w.attributes = w.attributes.apply { screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE }
            }
        }
    }

    // For example, a rewind at 5_000 ms aims at -5_000 and lands at 0; when the duration is
    // unknown, only the lower bound applies. The guard may move the landing point out of a skipped
    // scene, and the position is set at once so the timeline does not jump back before the next
    // poll.
    val seekTo: (Long) -> Unit = { target ->
        val dur = durationMs.longValue
        val to = if (dur > 0L) target.coerceIn(0L, dur) else target.coerceAtLeast(0L)
        val landed = guard.afterSeek(exoPlayer.currentPosition, to, dur) ?: to
        exoPlayer.seekTo(landed)
        position.longValue = landed
        recovery.seek(SystemClock.elapsedRealtime())
        guardWake.trySend(Unit)
        interaction.intValue++
    }
    // Brightness stays between 0.01 and 1 and is written straight to the window.
    val onBrightness: (Float) -> Unit = { delta ->
        brightness.floatValue = (brightness.floatValue + delta).coerceIn(0.01f, 1f)
        activity?.window?.let { w -> w.attributes = w.attributes.apply { screenBrightness = brightness.floatValue } }
        hud.value = HudKind.Brightness
        hudTick.intValue++
    }
    // The fraction is turned into a stream step; for example, 0.6 of 15 gives 9. Flags of 0 set
    // the volume without showing the system's volume panel.
    val onVolume: (Float) -> Unit = { delta ->
        volume.floatValue = (volume.floatValue + delta).coerceIn(0f, 1f)
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (volume.floatValue * maxVolume).roundToInt(), 0)
        hud.value = HudKind.Volume
        hudTick.intValue++
    }
    // Choosing the mode already in use does nothing; otherwise the choice is saved in the
    // background and its label is shown briefly.
    val setAspect: (AspectMode) -> Unit = { mode ->
        if (mode.id != prefs.value.aspectMode) {
            scope.launch { saveAspect(context, mode) }
            feedback.value = Feedback(mode.label, FeedbackKind.Instant)
        }
    }
    // Picking the height already playing skips the toast but is still passed on to the caller.
    val selectStream: (Int) -> Unit = { h ->
        if (h != currentHeight) feedback.value = Feedback("${h}p", FeedbackKind.Working, 8_000L)
        onSelectQuality(h)
    }

    // These lists are rebuilt only when the player reports new tracks.
    val videoQualities = remember(tracks.value) { videoQualitiesOf(tracks.value) }
    val audioTracks = remember(tracks.value) { audioTracksOf(tracks.value) }
    val textTracks = remember(tracks.value) { textTracksOf(tracks.value) }
    // Auto audio prefers the original (non-English) language when the file offers a choice.
    LaunchedEffect(audioTracks) {
        // Leaves the audio alone once the user has picked a track, or when there is nothing to
        // choose from.
        if (selectedAudioLabel.value != AUTO_LABEL || audioTracks.size < 2) return@LaunchedEffect
        // The first track with a known language not starting with "en" is taken as the original.
        val original = audioTracks.firstOrNull { it.language != null && !it.language.startsWith("en") } ?: return@LaunchedEffect
        exoPlayer.selectTrack(C.TRACK_TYPE_AUDIO, TrackSelectionOverride(original.groupMediaTrackGroup, original.trackIndex))
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // The frame stacks the subtitle view over the texture view; the surface listener passes
        // the surface to the player and records its size.
        AndroidView(
            factory = { ctx ->
                FrameLayout(ctx).apply {
                    val tv = TextureView(ctx)
                    tv.surfaceTextureListener = PlayerSurfaceListener(
                        exoPlayer, tv, surfaceWidthPx, surfaceHeightPx, textureViewRef, videoSize, prefs,
                    )
                    addView(tv, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                    addView(SubtitleView(ctx), FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                    hostView.value = this
                }
            },
            update = { host -> findSubtitleView(host)?.let { styleSubtitles(it, prefs.value) } },
            modifier = Modifier.fillMaxSize(),
        )

        AnimatedVisibility(visible = coverOn.value, enter = fadeIn(), exit = fadeOut()) {
            // The cover uses the last scene and the live position to count down the seconds left.
            with(SceneCoverContent(lastCover, position)) { Content() }
        }

        // Gestures: tap shows or hides the controls, double-tap seeks 10 s on that side, a long
        // press plays at 2× until released, pinch fills or fits the screen; vertical drags change
        // the brightness (left half) and the volume (right half).
        Box(
            Modifier
                .fillMaxSize()
                .pointerInput(locked.value) {
                    // Keyed on locked so the detectors restart with the new value; a tap still
                    // toggles when locked, which is what shows the unlock pill.
                    detectTapGestures(
                        onTap = {
                            controlsVisible.value = !controlsVisible.value
                            interaction.intValue++
                        },
                        onDoubleTap = { offset ->
                            if (!locked.value) {
                                // The tap's side decides the direction: right of the middle goes
                                // forward 10 s, left goes back 10 s.
                                val forward = offset.x > size.width / 2f
                                seekTo(exoPlayer.currentPosition + if (forward) 10_000L else -10_000L)
                                seekFlash.value = if (forward) SeekFlash.Forward else SeekFlash.Back
                                seekFlashTick.intValue++
                            }
                        },
                        onLongPress = {
                            if (!locked.value && exoPlayer.isPlaying) {
                                boosted.value = true
                                // 2× is only applied while playing; the press handler below
                                // restores the speed picked in settings once the finger lifts.
                                exoPlayer.setPlaybackSpeed(2f)
                            }
                        },
                        onPress = { offset ->
                            awaitLongPressEnd({
                                if (boosted.value) {
                                    boosted.value = false
                                    exoPlayer.setPlaybackSpeed(PLAYBACK_SPEEDS[speedIndex.intValue])
                                }
                            }, offset)
                        },
                    )
                }
                .pointerInput(locked.value) {
                    // Pinching out past 1.15 picks mode 4 and pinching in below 0.87 picks mode 0;
                    // setAspect ignores the mode already in use.
                    if (!locked.value) detectTransformGestures { _, _, zoom, _ ->
                        if (zoom > 1.15f) setAspect(aspectModeFor(4))
                        else if (zoom < 0.87f) setAspect(aspectModeFor(0))
                    }
                },
        ) {
            if (!locked.value) {
                // Layout is forced left to right, so brightness is always the left half and volume
                // the right half even in a right-to-left locale.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    Row(Modifier.fillMaxSize()) {
                        Box(Modifier.weight(1f).fillMaxHeight().pointerInput(Unit) { detectBrightnessDrag(onBrightness) })
                        Box(Modifier.weight(1f).fillMaxHeight().pointerInput(Unit) { detectVolumeDrag(onVolume) })
                    }
                }
            }
        }

        // The spinner yields to the error panel and to an ad break.
        if (buffering.value && playerError.value == null && !adBreakOn.value) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center).size(48.dp), color = Red500)
        }
        playerError.value?.let {
            Column(
                Modifier.align(Alignment.TopCenter).padding(top = 72.dp).clip(RoundedCornerShape(12.dp))
                    .background(Color.Black.copy(alpha = 0.7f)).padding(horizontal = 18.dp, vertical = 12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("تعذّر تشغيل الفيديو", color = White, fontSize = 14.sp, fontWeight = FontWeight.W800, fontFamily = Cairo)
                Text(
                    "إعادة المحاولة", color = Red500, fontSize = 13.sp, fontWeight = FontWeight.W700, fontFamily = Cairo,
                    modifier = Modifier.clickable {
                        // Retry clears the error and prepares the same media item again.
                        playerError.value = null
                        exoPlayer.prepare()
                    }.padding(6.dp),
                )
            }
        }

        // Left to right, so +10 appears on the right and -10 on the left, matching the sides of
        // the double tap.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            Box(Modifier.fillMaxSize()) {
                seekFlash.value?.let { flash ->
                    Text(
                        if (flash == SeekFlash.Forward) "+10" else "-10",
                        color = White, fontSize = 22.sp, fontWeight = FontWeight.W900,
                        modifier = Modifier
                            .align(if (flash == SeekFlash.Forward) Alignment.CenterEnd else Alignment.CenterStart)
                            .padding(horizontal = 64.dp),
                    )
                }
            }
        }
        // The 2× pill, the two HUD bars and the intro toast all sit at the same top spot.
        AnimatedVisibility(
            visible = boosted.value, modifier = Modifier.align(Alignment.TopCenter).padding(top = 24.dp),
            enter = fadeIn(), exit = fadeOut(), content = SpeedBoostPill.content,
        )
        AnimatedVisibility(
            visible = hud.value == HudKind.Brightness, modifier = Modifier.align(Alignment.TopCenter).padding(top = 24.dp),
            enter = fadeIn(), exit = fadeOut(),
        ) { with(BrightnessHudContent(brightness)) { Content() } }
        AnimatedVisibility(
            visible = hud.value == HudKind.Volume, modifier = Modifier.align(Alignment.TopCenter).padding(top = 24.dp),
            enter = fadeIn(), exit = fadeOut(),
        ) { HudBar(HudKind.Volume, volume.floatValue) }
        // The intro toast states how many censored scenes the guard holds.
        AnimatedVisibility(
            visible = introOn.value, modifier = Modifier.align(Alignment.TopCenter).padding(top = 24.dp),
            enter = fadeIn(), exit = fadeOut(),
        ) { FeedbackToast(Feedback("نسخة نظيفة · ${guard.scenes.size} مشاهد محجوبة", FeedbackKind.Instant)) }
        AnimatedVisibility(
            visible = feedback.value != null, modifier = Modifier.align(Alignment.Center).padding(top = 120.dp),
            enter = fadeIn(), exit = fadeOut(),
        ) { with(FeedbackToastContent(feedback)) { Content() } }
        // The notice shows only while the scheduler counts down to a break.
        if (adNotice.intValue > 0) {
            AdNoticePill(adNotice.intValue, Modifier.align(Alignment.BottomEnd).padding(end = 20.dp, bottom = 96.dp))
        }

        AnimatedVisibility(visible = showControls, enter = fadeIn(), exit = fadeOut()) {
            // On a TV device the read-only TV controls are shown; otherwise the touch overlay is
            // built and invoked at once.
            if (DeviceProfile.IS_TV) TvPlayerControls(isPlaying.value, position.longValue, bufferedMs.longValue, durationMs.longValue, title, currentHeight?.let { "${it}p" })
            else ControlsOverlayContent(
                menuOpen = qualityMenuOpen,
                onAspect = { setAspect(aspectModeFor(if (aspectMode == 4) 0 else 4)) },
                onPlayPause = {
                    if (exoPlayer.isPlaying) exoPlayer.pause() else exoPlayer.play()
                    interaction.intValue++
                },
                onForward = { seekTo(exoPlayer.currentPosition + 10_000L) },
                onRewind = { seekTo(exoPlayer.currentPosition - 10_000L) },
                onLock = {
                    locked.value = true
                    controlsVisible.value = false
                },
                positionMs = position.longValue,
                bufferedMs = bufferedMs.longValue,
                durationMs = durationMs.longValue,
                onSeek = seekTo,
                onToggleControls = { interaction.intValue++ },
                title = title,
                isPlaying = isPlaying.value,
                onSettings = { settingsOpen.value = true },
                streams = availableQualities,
                selectedHeight = currentHeight,
                onPickStream = selectStream,
                adMarkersMs = adMarkers(),
                mode = aspectMode,
                autoQuality = showAutoQuality,
            )()
        }
        // While locked, a tap shows only this pill; tapping it unlocks and restarts the auto-hide
        // timer.
        if (locked.value && controlsVisible.value) {
            Row(
                Modifier.align(Alignment.BottomCenter).padding(bottom = 32.dp).clip(RoundedCornerShape(100))
                    .background(Color.Black.copy(alpha = 0.6f))
                    .clickable { locked.value = false; interaction.intValue++ }
                    .padding(horizontal = 18.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppIcon("lock", size = 16.dp, color = White, strokeWidth = 2f)
                Spacer(Modifier.width(8.dp))
                Text("اضغط لفتح القفل", color = White, fontSize = 13.sp, fontWeight = FontWeight.W700, fontFamily = Cairo)
            }
        }

        if (adBreakOn.value && adsConfig != null && scheduler != null) {
            // Remembered inside the condition, so each new break starts with shown = false; the
            // scheduler learns whether the ad counted, and then playback resumes.
            val shown = remember { mutableStateOf(false) }
            PlayerAdBreak(
                config = adsConfig,
                onCounted = { shown.value = true },
                onFinished = {
                    scheduler.breakEnded(shown.value)
                    adBreakOn.value = false
                    exoPlayer.play()
                },
            )
        }
    }

    // Drawn after the player box, so the sheet sits above the video and all its overlays.
    if (settingsOpen.value) {
        PlayerSettingsSheet(
            streamQualities = availableQualities,
            selectedStreamHeight = currentHeight,
            onSelectStreamQuality = selectStream,
            qualities = videoQualities.takeIf { it.size > 1 } ?: emptyList(),
            selectedQualityLabel = selectedQualityLabel.value,
            onSelectQuality = { q ->
                exoPlayer.selectTrack(C.TRACK_TYPE_VIDEO, q?.let { TrackSelectionOverride(it.groupMediaTrackGroup, it.trackIndex) })
                selectedQualityLabel.value = q?.label ?: AUTO_LABEL
            },
            audioTracks = audioTracks,
            selectedAudioLabel = selectedAudioLabel.value,
            onSelectAudio = { t ->
                exoPlayer.selectTrack(C.TRACK_TYPE_AUDIO, t?.let { TrackSelectionOverride(it.groupMediaTrackGroup, it.trackIndex) })
                selectedAudioLabel.value = t?.label ?: AUTO_LABEL
            },
            textTracks = textTracks,
            selectedTextLabel = selectedTextLabel.value,
            onSelectText = { t ->
                val params = exoPlayer.trackSelectionParameters.buildUpon()
                exoPlayer.trackSelectionParameters = if (t == null) params.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).build()
                else params.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                    .setOverrideForType(TrackSelectionOverride(t.groupMediaTrackGroup, t.trackIndex)).build()
                selectedTextLabel.value = t?.label ?: NO_SUBTITLES_LABEL
            },
            speedIndex = speedIndex.intValue,
            onSelectSpeed = { i ->
                speedIndex.intValue = i
                exoPlayer.setPlaybackSpeed(PLAYBACK_SPEEDS[i])
                feedback.value = Feedback(PLAYBACK_SPEED_LABELS[i], FeedbackKind.Instant)
            },
            onFeedback = { feedback.value = Feedback(it, FeedbackKind.Instant) },
            onDismiss = { settingsOpen.value = false },
        )
    }
}

/** The controls over the video: seek and play buttons, the timeline, and the bottom row. */
@Composable
internal fun ControlsOverlay(
    menuOpen: MutableState<Boolean>,
    onAspect: () -> Unit,
    onPlayPause: () -> Unit,
    onForward: () -> Unit,
    onRewind: () -> Unit,
    onLock: () -> Unit,
    positionMs: Long,
    bufferedMs: Long,
    durationMs: Long,
    onSeek: (Long) -> Unit,
    onToggleControls: () -> Unit,
    title: String,
    isPlaying: Boolean,
    onSettings: () -> Unit,
    streams: List<StreamQualityDto>,
    selectedHeight: Int?,
    onPickStream: (Int) -> Unit,
    adMarkersMs: List<Long>,
    mode: Int,
    autoQuality: Boolean,
) {
    // The overlay is laid out left to right whatever the locale, so rewind stays on the left.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Box(Modifier.fillMaxSize()) {
            // A dark gradient over the bottom 45% keeps the timeline and buttons readable over the
            // picture.
            Box(
                Modifier.align(Alignment.BottomCenter).fillMaxWidth().fillMaxHeight(0.45f)
                    .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.75f)))),
            )
            Row(
                Modifier.align(Alignment.Center),
                horizontalArrangement = Arrangement.spacedBy(48.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ControlButton("replay10", "تأخير ١٠ ثوانٍ", 52.dp, onRewind)
                ControlButton(if (isPlaying) "pause" else "play", if (isPlaying) "إيقاف مؤقّت" else "تشغيل", 68.dp, onPlayPause)
                ControlButton("forward10", "تقديم ١٠ ثوانٍ", 52.dp, onForward)
            }
            Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 10.dp)) {
                PlayerTimeline(
                    positionMs = positionMs,
                    bufferedMs = bufferedMs,
                    durationMs = durationMs,
                    onSeekFinished = onSeek,
                    onUserInteracted = onToggleControls,
                    adMarkersMs = adMarkersMs,
                )
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    ControlButton("lock", "قفل الشاشة", 40.dp, onLock)
                    // Mode 4 is the fill mode, so the button then offers to shrink back.
                    ControlButton(if (mode == 4) "shrink" else "expand", "ملاءمة الشاشة", 40.dp, onAspect)
                    Text(
                        title, color = White.copy(alpha = 0.8f), fontSize = 12.sp, fontFamily = Cairo,
                        maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f),
                    )
                    // The quality chip appears only when more than one stream is offered; with
                    // automatic quality on and 720 known it reads "720p" followed by the auto
                    // label.
                    if (streams.size > 1) {
                        Box {
                            val height = selectedHeight?.let { "${it}p" }
                            Text(
                                if (autoQuality) listOfNotNull(height, AUTO_LABEL).joinToString(" · ") else height ?: AUTO_LABEL,
                                color = White, fontSize = 12.sp, fontWeight = FontWeight.W800, fontFamily = Cairo,
                                modifier = Modifier.clip(RoundedCornerShape(100)).background(Color.Black.copy(alpha = 0.45f))
                                    .clickable { menuOpen.value = true; onToggleControls() }
                                    .padding(horizontal = 12.dp, vertical = 6.dp),
                            )
                            // The menu opens from the chip and closes through menuOpen, the same
                            // state the chip sets.
                            DropdownMenu(
                                expanded = menuOpen.value,
                                onDismissRequest = { menuOpen.value = false },
                                containerColor = Ink600,
                            ) { with(StreamQualityMenu(streams, selectedHeight, onPickStream, menuOpen)) { Content() } }
                        }
                    }
                    ControlButton("settings", "الإعدادات", 40.dp, onSettings)
                }
            }
        }
    }
}

@Composable
private fun ControlButton(icon: String, label: String, size: Dp, onClick: () -> Unit) {
    // The icon is 46% of the button size, about 24 dp on a 52 dp button; the label serves as the
    // accessibility description.
    Box(
        Modifier.size(size).clip(CircleShape).background(Color.Black.copy(alpha = 0.35f))
            .clickable(onClick = onClick).semantics { contentDescription = label },
        contentAlignment = Alignment.Center,
    ) { AppIcon(icon, size = size * 0.46f, color = White, strokeWidth = 2f) }
}

/** A brightness or volume level, shown while the drag changes it. */
@Composable
internal fun HudBar(kind: HudKind, level: Float) {
    Row(
        Modifier.clip(RoundedCornerShape(100)).background(Color.Black.copy(alpha = 0.6f))
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Brightness always uses one icon; volume shows the muted icon at level 0 or below.
        val icon = when {
            kind == HudKind.Brightness -> "brightness"
            level <= 0f -> "volume-off"
            else -> "volume"
        }
        AppIcon(icon, size = 18.dp, color = White, strokeWidth = 2f)
        Spacer(Modifier.width(10.dp))
        Box(Modifier.size(width = 120.dp, height = 4.dp).clip(RoundedCornerShape(100)).background(White.copy(alpha = 0.25f))) {
            // The fill is clamped, so a level outside 0..1 never overflows the track.
            Box(Modifier.fillMaxHeight().fillMaxWidth(level.coerceIn(0f, 1f)).background(White))
        }
    }
}

/** A short message over the video; a [FeedbackKind.Working] one carries a spinner. */
@Composable
fun FeedbackToast(feedback: Feedback) {
    Row(
        Modifier.clip(RoundedCornerShape(100)).background(Color.Black.copy(alpha = 0.7f))
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only Working toasts carry the spinner, marking work still in progress.
        if (feedback.kind == FeedbackKind.Working) {
            CircularProgressIndicator(Modifier.size(14.dp), color = White, strokeWidth = 2.dp)
            Spacer(Modifier.width(8.dp))
        }
        Text(feedback.message, color = White, fontSize = 13.sp, fontWeight = FontWeight.W700, fontFamily = Cairo)
    }
}

/** Covers the picture during a censored scene, with the seconds until it ends. */
@Composable
fun SceneCover(scene: SceneGuard.Scene, remainingMs: Long) {
    Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            AppIcon("shield", size = 34.dp, color = White.copy(alpha = 0.8f), strokeWidth = 2f)
            Spacer(Modifier.size(10.dp))
            Text(
                if (scene.action == SceneGuard.Action.Skip) "تخطّي مشهد" else "مشهد محجوب",
                color = White, fontSize = 15.sp, fontWeight = FontWeight.W800, fontFamily = Cairo,
            )
            if (remainingMs > 0L) {
                // Rounds up to whole seconds: 1_001 ms shows 2, and 1_000 ms shows 1.
                Text("${(remainingMs + 999L) / 1000L}", color = White.copy(alpha = 0.6f), fontSize = 12.sp, fontFamily = Cairo)
            }
        }
    }
}

/** Plays [override]'s track for [type], or lets the player choose again when it is null. */
private fun ExoPlayer.selectTrack(type: Int, override: TrackSelectionOverride?) {
    // A null override removes the override for that type, letting the player pick on its own
    // again, which the sheet shows as automatic.
    val params = trackSelectionParameters.buildUpon()
    trackSelectionParameters = if (override == null) params.clearOverridesOfType(type).build()
    else params.setOverrideForType(override).build()
}

/** The episode with its subtitle file side-loaded, when it has one. */
private fun mediaItemFor(url: String, subtitleUrl: String?): MediaItem {
    val builder = MediaItem.Builder().setUri(url)
    if (!subtitleUrl.isNullOrBlank()) {
        // The side-loaded file is tagged Arabic, default and with EXTERNAL_SUBTITLE_LABEL;
        // textTracksOf later uses that label to tell it apart.
        val sub = MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitleUrl))
            .setMimeType(subtitleMimeOf(subtitleUrl))
            .setLanguage("ar")
            .setLabel(EXTERNAL_SUBTITLE_LABEL)
            .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
            .build()
        builder.setSubtitleConfigurations(listOf(sub))
    }
    return builder.build()
}

/** Subtitle type by the file's extension (srt, vtt, ass/ssa, ttml); srt when unknown. */
private fun subtitleMimeOf(url: String): String =
    when (url.substringBefore('?').substringAfterLast('.', "").lowercase()) {
        "vtt" -> MimeTypes.TEXT_VTT
        "ass", "ssa" -> MimeTypes.TEXT_SSA
        "ttml", "dfxp", "xml" -> MimeTypes.APPLICATION_TTML
        else -> MimeTypes.APPLICATION_SUBRIP
    }

/** Subtitle size, position, colour, background and edge from the stored prefs. */
private fun styleSubtitles(view: SubtitleView, prefs: PlayerPrefs) {
    // Embedded styles are ignored so the user's size, colours and edge from prefs always win.
    view.setApplyEmbeddedStyles(false)
    view.setFractionalTextSize(prefs.subtitleSize)
    view.setBottomPaddingFraction(prefs.subtitlePosition)
    // The prefs indexes pick from the colour, background and edge tables; the window stays
    // transparent, the edge is black, and the default typeface is used.
    view.setStyle(
        CaptionStyleCompat(
            SUBTITLE_COLORS[prefs.subtitleColorIndex],
            SUBTITLE_BACKGROUNDS[prefs.subtitleBgIndex].first,
            android.graphics.Color.TRANSPARENT,
            SUBTITLE_EDGES[prefs.subtitleEdgeIndex].first,
            android.graphics.Color.BLACK,
            null,
        ),
    )
}

/**
 * Only supported tracks are kept, one per height label, the first of each; the list is sorted from
 * highest bandwidth down.
 */
private fun videoQualitiesOf(tracks: Tracks): List<VideoQuality> =
    tracks.groups.filter { it.type == C.TRACK_TYPE_VIDEO }.flatMap { g ->
        (0 until g.length).filter { g.isTrackSupported(it) }.map { i ->
            val f = g.getTrackFormat(i)
            // A bitrate of -1 for unknown becomes 0 kbps; for example, 2_500_000 bps gives 2500.
            VideoQuality("${f.height}p", f.bitrate.coerceAtLeast(0) / 1000, g.mediaTrackGroup, i)
        }
    }.distinctBy { it.label }.sortedByDescending { it.bandwidthKbps }

private fun audioTracksOf(tracks: Tracks): List<AudioTrack> =
    tracks.groups.filter { it.type == C.TRACK_TYPE_AUDIO }.flatMap { g ->
        (0 until g.length).map { i ->
            val f = g.getTrackFormat(i)
            // The label falls back from the track label to its language and then to its 1-based
            // position; only tracks marked decodable are kept.
            AudioTrack(f.label ?: f.language ?: "${i + 1}", f.language, g.mediaTrackGroup, i, f.sampleMimeType, f.channelCount)
        }
    }.filter { it.decodable }

private fun textTracksOf(tracks: Tracks): List<TextTrack> =
    tracks.groups.filter { it.type == C.TRACK_TYPE_TEXT }.flatMap { g ->
        (0 until g.length).map { i ->
            val f = g.getTrackFormat(i)
            // A track counts as the side-loaded file only when its label equals
            // EXTERNAL_SUBTITLE_LABEL.
            TextTrack(f.label ?: f.language ?: "${i + 1}", f.language, f.label == EXTERNAL_SUBTITLE_LABEL, g.mediaTrackGroup, i)
        }
    }
