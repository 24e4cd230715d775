/*
 * Draws a read-only playback overlay entirely from caller-supplied values; the caller owns all
 * state and key handling and recomposes it as position, buffered and duration change.
 * TvPlayerControls layers a gradient scrim under a bottom-anchored column. The same millisecond
 * values go to TvProgressBar, which turns them into width fractions, and to formatMs, which turns
 * them into clock text. KeyHint draws each key chip with its label, and both the first hint and
 * the centre icon switch on isPlaying so they stay in step.
 */
package com.meldenor.app.ui.screens.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.SpaceGrotesk
import com.meldenor.app.ui.theme.White

/**
 * TV player overlay drawn on top of the video.
 *
 * It contains no interactive elements; it only displays state.
 *
 * What it draws:
 *  - a dim bottom scrim
 *  - title, current position and total length
 *  - a progress bar showing position over the buffered range
 *  - the current quality label
 *  - key hints for the D-pad controls
 */
@Composable
fun TvPlayerControls(
    isPlaying: Boolean,
    position: Long,
    buffered: Long,
    duration: Long,
    title: String?,
    qualityLabel: String?,
    modifier: Modifier = Modifier,
) {
    // Box draws children in declaration order, so the scrim is painted first and the column sits
    // on top of it.
    Box(modifier = modifier.fillMaxSize()) {
        // Bottom scrim behind the controls.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .fillMaxHeight(0.45f)
                .background(
                    Brush.verticalGradient(
                        0f to Color.Transparent,
                        0.55f to Color(0xA6000000),
                        1f to Color(0xF20A0A0B),
                    )
                )
        )

        // The column is aligned to the bottom on its own and sized by its content, so it does not
        // track the scrim's 45% height.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = 56.dp)
                .padding(bottom = 40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A null, empty or whitespace-only title drops both the text and its spacer, so the
            // progress bar moves up instead of leaving a gap.
            if (!title.isNullOrBlank()) {
                Text(
                    text = title,
                    color = White,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.Black,
                    fontFamily = Cairo,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Spacer(Modifier.height(14.dp))
            }

            // Progress row. LTR even inside an RTL screen so time reads naturally.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                // Placed inside the LTR provider, so the fills grow from the left edge even when
                // the surrounding layout is right-to-left.
                TvProgressBar(position = position, buffered = buffered, duration = duration)

                Spacer(Modifier.height(10.dp))

                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = formatMs(position),
                        color = White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = SpaceGrotesk,
                    )
                    Spacer(Modifier.width(10.dp))
                    Text(
                        text = "/ ${formatMs(duration)}",
                        color = Ink100,
                        fontSize = 15.sp,
                        fontFamily = SpaceGrotesk,
                    )

                    // Same rule as the title: a blank label skips both the chip and the spacer
                    // before it.
                    if (!qualityLabel.isNullOrBlank()) {
                        Spacer(Modifier.width(14.dp))
                        Text(
                            text = qualityLabel,
                            modifier = Modifier
                                .clip(RoundedCornerShape(100))
                                .background(Color(0x40FFFFFF))
                                .padding(horizontal = 11.dp, vertical = 3.dp),
                            color = Ink100,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = SpaceGrotesk,
                        )
                    }

                    // A weighted child makes the Row take the full bounded width, and this spacer
                    // absorbs what is left, pushing the icon to the far edge.
                    Spacer(Modifier.weight(1f))

                    Box(
                        modifier = Modifier
                            .size(44.dp)
                            .clip(CircleShape)
                            .background(Color(0x59000000)),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Shows "pause" while playing and "play" otherwise, so the icon names the
                        // action that OK would trigger.
                        AppIcon(name = if (isPlaying) "pause" else "play", size = 19.dp, color = White, strokeWidth = 2f)
                    }
                }
            }

            Spacer(Modifier.height(18.dp))

            // Key hints for the D-pad controls.
            Row(
                horizontalArrangement = Arrangement.spacedBy(22.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The OK label flips on the same isPlaying check as the icon above, so the two
                // never disagree.
                KeyHint("OK", if (isPlaying) "إيقاف مؤقّت" else "تشغيل")
                KeyHint("◀ ▶", "تأخير وتقديم ١٠ ثوانٍ")
                KeyHint("▲", "الإعدادات والجودة والترجمة")
                KeyHint("▼", "إخفاء هذا الشريط")
            }
        }
    }
}

/**
 * A thin track: translucent base, a lighter band for how far is buffered, and a
 * solid red band for how far is played.
 */
@Composable
private fun TvProgressBar(position: Long, buffered: Long, duration: Long) {
    // Clamping to at least 1 prevents division by zero when duration is 0 or negative. In that
    // case any positive position clamps to a full bar.
    val total = duration.coerceAtLeast(1)
    // Example: position 30_000 and duration 120_000 give 0.25, so the red band covers a quarter of
    // the track. Negative positions become 0.
    val playedFrac = (position.coerceAtLeast(0L).toFloat() / total.toFloat()).coerceIn(0f, 1f)
    // A buffered value past the duration clamps to 1 rather than overflowing the track.
    val bufferedFrac = (buffered.coerceAtLeast(0L).toFloat() / total.toFloat()).coerceIn(0f, 1f)

    // Children overlap in order, so the red played band is drawn over the buffered band. If
    // position runs ahead of buffered, the red band extends past it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(6.dp)
            .clip(RoundedCornerShape(100))
            .background(Color(0x40FFFFFF))
    ) {
        // fillMaxWidth(fraction) is measured against the track width, so a fraction of 0 draws
        // nothing.
        Box(
            modifier = Modifier
                .fillMaxWidth(bufferedFrac)
                .height(6.dp)
                .clip(RoundedCornerShape(100))
                .background(Color(0x59FFFFFF))
        )
        Box(
            modifier = Modifier
                .fillMaxWidth(playedFrac)
                .height(6.dp)
                .clip(RoundedCornerShape(100))
                .background(Red500)
        )
    }
}

/**
 * Draws one hint: a rounded chip with the key glyph, then the label text beside it.
 */
@Composable
private fun KeyHint(key: String, hint: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = key,
            modifier = Modifier
                .clip(RoundedCornerShape(7.dp))
                .background(Color(0x40FFFFFF))
                .padding(horizontal = 9.dp, vertical = 3.dp),
            color = White,
            fontSize = 13.sp,
            fontWeight = FontWeight.ExtraBold,
            fontFamily = SpaceGrotesk,
        )
        Spacer(Modifier.width(7.dp))
        Text(
            text = hint,
            color = Ink100,
            fontSize = 13.sp,
            fontFamily = Cairo,
        )
    }
}

/**
 * Turns milliseconds into m:ss, or h:mm:ss from one hour up. Partial seconds are dropped by
 * integer division, not rounded.
 */
private fun formatMs(ms: Long): String {
    // Zero and negative inputs both show 0:00.
    if (ms <= 0) return "0:00"
    val totalSec = ms / 1000
    val h = totalSec / 3600
    val m = (totalSec % 3600) / 60
    val s = totalSec % 60
    // Example: 3_725_000 ms gives totalSec 3725, h 1, m 2, s 5, so "1:02:05". 65_999 ms gives 65
    // s, so "1:05". Minutes are zero-padded only when an hour field precedes them.
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}
