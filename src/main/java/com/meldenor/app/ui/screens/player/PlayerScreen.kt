/*
 * Shows a full-screen video player for one episode. It plays a downloaded file when one exists,
 * and otherwise streams a link taken from the view model's episode state. While on screen it
 * forces sensor landscape, draws under the system bars and display cutout, and hides those bars.
 * It puts the saved orientation and cutout mode back when it leaves composition. A background
 * lookup of the local copy decides what is drawn, and the player's control visibility drives a top
 * bar with a back button and a title.
 */
package com.meldenor.app.ui.screens.player

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.WindowManager
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.meldenor.app.data.api.dto.SceneDto
import com.meldenor.app.downloads.DownloadsManager
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.White
import com.meldenor.app.ui.viewmodel.PlayerViewModel
import com.meldenor.app.ui.viewmodel.GenericVmFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Walks the chain of wrapped contexts through baseContext until it meets an Activity. It returns
 * null when the chain ends at a non-wrapper context without finding one, so every caller must
 * handle a missing activity.
 */
private fun findActivity(context: Context): Activity? {
    var current: Context? = context
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}

@Composable
fun PlayerScreen(
    episodeId: Int,
    onBack: () -> Unit,
    startPositionMs: Long = 0L,
    model: PlayerViewModel = viewModel(
        factory = GenericVmFactory { PlayerViewModel(episodeId) },
    ),
) {
    val state by model.state.collectAsState()
    val context = LocalContext.current

    // Resolved once per context, so the effect below is keyed on a stable activity and does not
    // re-run on every recomposition.
    val activity = remember(context) { findActivity(context) }
    DisposableEffect(activity) {
        // Orientation and cutout mode are captured before anything is changed, so onDispose can
        // restore them. With no activity they fall back to unspecified orientation and the default
        // cutout mode.
        val previousOrientation = activity?.requestedOrientation
            ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        // layoutInDisplayCutoutMode exists only from Android P, so older versions record the
        // default value instead of reading the window.
        val previousCutout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity?.window?.attributes?.layoutInDisplayCutoutMode
                ?: WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
        } else {
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
        }
        if (activity != null) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            val window = activity.window
            // Lets content draw behind the system bars; the matching call with true in onDispose
            // undoes this.
            WindowCompat.setDecorFitsSystemWindows(window, false)
            // Android R and later use the ALWAYS cutout mode, while P and Q use SHORT_EDGES. The
            // attributes object is assigned back to the window so the change takes effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.attributes = window.attributes.apply {
                    layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                window.attributes = window.attributes.apply {
                    layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                }
            }
            val controller = WindowInsetsControllerCompat(window, window.decorView)
            // Bars hidden below reappear briefly when the user swipes from a screen edge, then
            // hide again.
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            controller.hide(WindowInsetsCompat.Type.systemBars())
        }
        onDispose {
            if (activity != null) {
                activity.requestedOrientation = previousOrientation
                val window = activity.window
                WindowCompat.setDecorFitsSystemWindows(window, true)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    window.attributes = window.attributes.apply {
                        // Only a saved value in 1..3 is written back. A saved 0 or any other value
                        // becomes the default mode, so a saved 2 returns as 2 while a saved 0
                        // returns as the default.
                        layoutInDisplayCutoutMode = if (previousCutout in 1..3) previousCutout
                        else WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
                    }
                }
                WindowInsetsControllerCompat(window, window.decorView)
                    .show(WindowInsetsCompat.Type.systemBars())
            }
        }
    }

    // Stays null until the IO lookup below finishes. While it is null the spinner branch is
    // chosen, even if the view model has already loaded the episode.
    val localCopy = remember(episodeId) { mutableStateOf<LocalCopy?>(null) }
    LaunchedEffect(episodeId) {
        // Reads the downloaded file, its subtitle file and the downloads entry off the main
        // thread. The code below handles each of the three being null.
        localCopy.value = withContext(Dispatchers.IO) {
            LocalCopy(
                file = DownloadsManager.localFile(context, episodeId),
                subtitle = DownloadsManager.localSubtitleFile(context, episodeId),
                entry = DownloadsManager.entry(context, episodeId),
            )
        }
    }

    val local = localCopy.value
    val localFile = local?.file
    // server scenes first, then the downloaded entry's
    val effectiveScenes: List<SceneDto> =
        state.episode?.scenes ?: local?.entry?.scenes ?: emptyList()
    // update local registry when server returns scenes
    LaunchedEffect(state.episode?.scenes, local?.entry) {
        // The scene write-back runs only when the server returned scenes and a downloads entry
        // exists. An equal list skips the update, so reopening an unchanged episode does not
        // rewrite the entry.
        val sc = state.episode?.scenes ?: return@LaunchedEffect
        val entry = local?.entry ?: return@LaunchedEffect
        if (entry.scenes != sc) {
            DownloadsManager.updateScenes(context, episodeId, sc)
        }
    }

    // Remembered without a key, so the starting ceiling is read once. It changes afterwards only
    // through a manual pick or, in auto mode, the heights reported by the player.
    val ceiling = remember { mutableStateOf(AutoQuality.ceilingFor(context)) }

    // true while no manual quality has been chosen
    val autoMode = remember { mutableStateOf(AutoQuality.manualCeiling(context) == AutoQuality.AUTO) }
    // Remembered so the same lambda instance is passed to the player on every recomposition.
    val onLog: (String) -> Unit = remember { { msg -> Log.d("TopCinemaPlayer", msg) } }

    // log the episode's links without their query strings
    LaunchedEffect(episodeId, state.episode?.id) {
        val ep = state.episode ?: return@LaunchedEffect
        onLog("🎬 Episode ${ep.id} — ${ep.titleAr} (s${ep.seasonNumber}e${ep.episodeNumber})")
        ep.videoUrl?.let { onLog("🔗 video_url : " + it.substringBefore('?').take(100)) }
        ep.subtitleUrl?.let { onLog("📝 subtitle  : " + it.substringBefore('?').take(100)) }
    }

    // Starts true so the top bar is visible on open; the player reports later changes through
    // onControlsVisible.
    val controlsVisible = remember { mutableStateOf(true) }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        if (localFile != null) {
            // In the local branch the subtitle prefers the downloaded file and falls back to the
            // server link. No quality list is passed and onRefreshUrl is null, so this branch
            // offers no quality switching and no link refresh.
            val localUrl = Uri.fromFile(localFile).toString()
            val localSubUri = local?.subtitle?.let { Uri.fromFile(it).toString() }
                ?: state.episode?.subtitleUrl
            NetflixPlayer(
                streamUrl = localUrl,
                model = model,
                subtitleUrl = localSubUri,
                startPositionMs = startPositionMs,
                scenes = effectiveScenes,
                onRefreshUrl = null,
                onControlsVisible = { controlsVisible.value = it },
                onLog = onLog,
            )
        } else if (state.loading || local == null) {
            // Shown while the view model is loading or the local lookup has not finished yet.
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = Red500)
        } else if (state.error != null) {
            // Shows the view model's error text under a fixed heading; an empty string is used if
            // the error is cleared between the check and the read.
            Column(
                modifier = Modifier.align(Alignment.Center).padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(text = "تعذّر تحميل الفيديو", color = White, fontSize = 16.sp, fontFamily = Cairo)
                Spacer(Modifier.size(8.dp))
                Text(text = state.error ?: "", color = White.copy(alpha = 0.6f), fontSize = 12.sp, fontFamily = Cairo)
            }
        } else if (state.episode != null) {
            val ep = state.episode!!
            val currentQuality = ceiling.value
            // qualityFor picks a rendition for the current ceiling. When it returns null, or its
            // url is null, the episode's videoUrl is used instead. The result is trimmed, and a
            // blank or null URL shows the not-yet-available message instead of the player.
            val chosen = remember(ep, currentQuality) { ep.qualityFor(currentQuality) }
            val streamUrl = remember(ep, chosen) { (chosen?.url ?: ep.videoUrl)?.trim() }
            val subtitleUrl = ep.subtitleUrl
            if (streamUrl.isNullOrBlank()) {
                Column(
                    modifier = Modifier.align(Alignment.Center).padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = if (ep.isMovie) "الفيلم غير متوفر بعد" else "الحلقة غير متوفرة بعد",
                        color = White, fontSize = 16.sp, fontWeight = FontWeight.W800, fontFamily = Cairo,
                    )
                    Spacer(Modifier.size(8.dp))
                    Text(text = "سيتم رفع الفيديو قريباً.", color = White.copy(alpha = 0.6f), fontSize = 12.sp, fontFamily = Cairo)
                }
            } else {
                // A manual quality pick turns auto mode off and stores the ceiling through
                // AutoQuality. It also updates ceiling, which recomputes chosen and streamUrl and
                // switches the stream at once. onHeightChanged moves the ceiling only while auto
                // mode is still on.
                NetflixPlayer(
                    streamUrl = streamUrl,
                    model = model,
                    subtitleUrl = subtitleUrl,
                    startPositionMs = startPositionMs,
                    scenes = effectiveScenes,
                    availableQualities = ep.qualities,
                    currentHeight = chosen?.height,
                    onSelectQuality = { q ->
                        autoMode.value = false
                        AutoQuality.setManualCeiling(context, q)
                        ceiling.value = q
                    },
                    onRefreshUrl = model::refreshLinks,
                    onControlsVisible = { controlsVisible.value = it },
                    title = if (ep.isMovie) ep.seriesTitle
                        else "${ep.seriesTitle} · الحلقة ${ep.episodeNumber}",
                    onHeightChanged = { h -> if (autoMode.value) { ceiling.value = h } },
                    showAutoQuality = autoMode.value,
                    onLog = onLog,
                )
            }
        }

        // The top bar fades and slides in from above its own height whenever the player reports
        // its controls as visible.
        AnimatedVisibility(
            visible = controlsVisible.value,
            enter = fadeIn() + slideInVertically(initialOffsetY = { -it }),
            exit = fadeOut() + slideOutVertically(targetOffsetY = { -it }),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        Brush.verticalGradient(
                            colorStops = arrayOf(
                                0f to Color.Black.copy(alpha = 0.7f),
                                1f to Color.Transparent,
                            ),
                        ),
                    )
                    .padding(16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .background(Color.Black.copy(alpha = 0.5f))
                        .clickable(onClick = onBack),
                    contentAlignment = Alignment.Center,
                ) { AppIcon("back", size = 22.dp, color = White, strokeWidth = 2.2f) }
                Spacer(Modifier.size(12.dp))
                // The title prefers the server episode and falls back to the downloaded entry, so
                // offline playback still gets a title. Movies get no second line. When neither
                // source is available, no title is drawn.
                val titleInfo = state.episode?.let { ep ->
                    val sub = if (ep.isMovie) null
                        else "الحلقة ${ep.episodeNumber} · ${ep.titleAr}"
                    Pair(ep.seriesTitle, sub)
                } ?: local?.entry?.let { e ->
                    val sub = if (e.isMovie) null
                        else "الحلقة ${e.episodeNumber} · ${e.episodeTitle}"
                    Pair(e.seriesTitle, sub)
                }
                titleInfo?.let { (title, subtitle) ->
                    Column {
                        Text(text = title, color = White, fontSize = 14.sp, fontWeight = FontWeight.W800, fontFamily = Cairo)
                        subtitle?.let {
                            Text(text = it, color = White.copy(alpha = 0.7f), fontSize = 11.sp, fontFamily = Cairo)
                        }
                    }
                }
            }
        }
    }
}
