/*
 * Draws a seekable playback bar: a track with buffered and played fills, ad markers, a thumb, a
 * time bubble shown while dragging, and elapsed/total labels underneath. The played position
 * animates toward positionMs, except during a drag, when the local seekFraction drives the fill,
 * thumb, bubble and elapsed label instead. A tap reports a seek at once, a drag reports only on
 * release, and a cancelled drag reports nothing. The measured track width is shared state that
 * places the bubble, markers and thumb, so those appear only after the first layout pass.
 */
package com.meldenor.app.ui.screens.player

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldenor.app.ui.theme.Red500

/**
 * Stateless about playback: the caller owns the position and must apply the value passed to
 * onSeekFinished; onUserInteracted fires on a tap or at drag start, before any seek is reported.
 */
@Composable
fun PlayerTimeline(
    positionMs: Long,
    bufferedMs: Long,
    durationMs: Long,
    modifier: Modifier = Modifier,
    onSeekFinished: (Long) -> Unit,
    onUserInteracted: () -> Unit = {},
    adMarkersMs: List<Long> = emptyList()
) {
    // Floors the duration at 1 ms so the divisions below never divide by zero; a zero or negative
    // duration makes every fraction clamp to 0 or 1 and the total label read 0:00.
    val safeDurationMs = durationMs.coerceAtLeast(1L)
    val safeDurationF = safeDurationMs.toFloat()
    val density = LocalDensity.current

    // Stays 0 until the track is measured, and every width-based element below is skipped while it
    // is 0.
    var parentWidthPx by remember { mutableFloatStateOf(0f) }
    // True only between drag start and drag end or cancel; taps never set it.
    var isSeeking by remember { mutableStateOf(false) }
    var seekFraction by remember { mutableFloatStateOf(0f) }

    // For example, 30000 ms of 120000 ms gives 0.25; a position past the end clamps to 1.
    val realFraction = (positionMs / safeDurationF).coerceIn(0f, 1f)
    // Glides linearly over 260 ms to each new position instead of jumping between reported values.
    val animatedFraction by animateFloatAsState(
        targetValue = realFraction,
        animationSpec = tween(durationMillis = 260, easing = LinearEasing),
        label = "playedFraction"
    )
    // While dragging, the fill follows the finger directly, without animation lag.
    val playedFraction = if (isSeeking) seekFraction else animatedFraction
    val bufferedFraction = (bufferedMs / safeDurationF).coerceIn(0f, 1f)

    // For example, a seekFraction of 0.5 on a 120000 ms track shows 60000 ms, formatted as 1:00.
    val displayMs = if (isSeeking) {
        (seekFraction * safeDurationF).toLong().coerceIn(0L, safeDurationMs)
    } else positionMs

    // Bar and thumb grow while dragging as visual feedback.
    val barHeight = if (isSeeking) 6.dp else 4.dp
    val thumbSize = if (isSeeking) 9.dp else 6.dp

    // The timeline is always laid out left to right
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Column(
            modifier = modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // ── Scrub bubble ──────────────────────────────────────────────
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 22.dp),
                contentAlignment = Alignment.TopStart
            ) {
                if (isSeeking && parentWidthPx > 0f) {
                    val x = playedFraction * parentWidthPx
                    val bubbleW = with(density) { 68.dp.toPx() }
                    // Centres the bubble on x, assuming a 68 dp width, then clamps it inside the
                    // track; when the track is narrower than that, the upper bound becomes 0 and
                    // the bubble pins to the left.
                    val offset = (x - bubbleW / 2f).coerceIn(0f, (parentWidthPx - bubbleW).coerceAtLeast(0f))
                    Box(
                        modifier = Modifier
                            .offset { IntOffset(offset.toInt(), 0) }
                            .clip(RoundedCornerShape(6.dp))
                            .background(Color.Black.copy(alpha = 0.82f))
                            .padding(horizontal = 10.dp, vertical = 4.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = formatMs(displayMs),
                            color = Color.White,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.W700,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                }
            }

            // ── Track ─────────────────────────────────────────────────────
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(28.dp)
                    .onSizeChanged { parentWidthPx = it.width.toFloat() }
                    .pointerInput(Unit) {
                        // A tap at 150 px on a 600 px track of 120000 ms gives 0.25 × 120000 =
                        // 30000 ms, reported without ever entering the seeking state.
                        detectTapGestures { pos ->
                            onUserInteracted()
                            onSeekFinished((pos.x / size.width).coerceIn(0f, 1f).times(safeDurationMs).toLong())
                        }
                    }
                    .pointerInput(Unit) {
                        // Drags only update seekFraction; the seek itself is reported once, in
                        // onDragEnd, from the last clamped fraction.
                        detectDragGestures(
                            onDragStart = { pos ->
                                isSeeking = true
                                seekFraction = (pos.x / size.width).coerceIn(0f, 1f)
                                onUserInteracted()
                            },
                            onDrag = { change, _ ->
                                seekFraction = (change.position.x / size.width).coerceIn(0f, 1f)
                                change.consume()
                            },
                            onDragEnd = {
                                val seekMs = (seekFraction * safeDurationMs).toLong()
                                isSeeking = false
                                onSeekFinished(seekMs)
                            },
                            onDragCancel = { isSeeking = false }
                        )
                    },
                contentAlignment = Alignment.CenterStart
            ) {
                // Background rail at 18% white, whose rounded clip also rounds the buffered and
                // played fills stacked inside it.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(barHeight)
                        .clip(RoundedCornerShape(100.dp))
                        .background(Color.White.copy(alpha = 0.18f)),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Skipped entirely when nothing is buffered.
                    if (bufferedFraction > 0f) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth(bufferedFraction)
                                .height(barHeight)
                                .clip(RoundedCornerShape(100.dp))
                                .background(Color.White.copy(alpha = 0.38f))
                        )
                    }
                    // The fraction is floored at 0.001 so the played fill never has zero width.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(maxOf(playedFraction, 0.001f))
                            .height(barHeight)
                            .clip(RoundedCornerShape(100.dp))
                            .background(Red500)
                    )
                }

                // ── Ad markers ────────────────────────────────────────────
                if (parentWidthPx > 0f) {
                    // Each marker is centred on its ad time: on a 600 px track, an ad at 60000 of
                    // 120000 ms sits at 300 px minus half the marker width, clamped at 0 so a
                    // marker at time zero stays on the track.
                    val markerW = with(density) { 3.dp.toPx() }
                    adMarkersMs.forEach { adMs ->
                        val fraction = (adMs.toFloat() / safeDurationF).coerceIn(0f, 1f)
                        val x = fraction * parentWidthPx - markerW / 2f
                        Box(
                            modifier = Modifier
                                .offset { IntOffset(x.toInt().coerceAtLeast(0), 0) }
                                .size(width = 3.dp, height = barHeight)
                                .background(AdYellow)
                        )
                    }
                }

                // ── Thumb ─────────────────────────────────────────────────
                if (parentWidthPx > 0f) {
                    // thumbSize acts as a radius here: the box is twice that size, and it is
                    // shifted left by the radius so its centre lands on the played position, never
                    // past the left edge.
                    val thumbOffsetPx = playedFraction * parentWidthPx
                    val thumbRadiusPx = with(density) { thumbSize.toPx() }
                    Box(
                        modifier = Modifier
                            .offset { IntOffset((thumbOffsetPx - thumbRadiusPx).toInt().coerceAtLeast(0), 0) }
                            .size(thumbSize * 2f)
                            .clip(RoundedCornerShape(100.dp))
                            .background(Red500)
                    )
                }
            }

            // Gap between the touch area and the time labels.
            Spacer(modifier = Modifier.height(4.dp))

            // ── Labels row ────────────────────────────────────────────────
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Shows the seek target during a drag and the reported position otherwise.
                Text(
                    text = formatMs(displayMs),
                    color = Color.White,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.W600,
                    fontFamily = FontFamily.Monospace
                )
                // Pushes the total-duration label to the right edge.
                Spacer(Modifier.weight(1f))
                // Uses the floored duration, so a missing duration reads 0:00.
                Text(
                    text = formatMs(safeDurationMs),
                    color = Color.White.copy(alpha = 0.60f),
                    fontSize = 11.sp,
                    fontFamily = FontFamily.Monospace
                )
            }
        }
    }
}

/**
 * Truncates to whole seconds and clamps negatives to 0; hours appear only when non-zero. For
 * example, 3725000 ms gives 1:02:05, and 65000 ms gives 1:05.
 */
private fun formatMs(ms: Long): String {
    val s = (ms / 1000).coerceAtLeast(0)
    val h = s / 3600
    val mins = (s % 3600) / 60
    val secs = s % 60
    return if (h > 0) "%d:%02d:%02d".format(h, mins, secs) else "%d:%02d".format(mins, secs)
}
