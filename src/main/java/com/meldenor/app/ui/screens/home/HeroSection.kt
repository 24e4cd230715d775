/*
 * Shows a full-width home banner that rotates through a list of heroes, with a backdrop image, a
 * gradient overlay, a badge, a mute toggle, the title, play and more buttons, and page dots. One
 * remembered index picks the current hero, and a timed coroutine advances it, wrapping back to the
 * first. The background and title crossfade whenever that hero changes, while the overlay and
 * controls stay fixed. The two private button composables only draw and report clicks, and
 * HeroSection passes them the current hero's id for its onPlay and onMore callbacks.
 */
package com.meldenor.app.ui.screens.home

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldenor.app.data.api.dto.HeroDto
import com.meldenor.app.ui.components.AppAsyncImage
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Dimens
import com.meldenor.app.ui.theme.Ink800
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.White
import kotlinx.coroutines.delay

// HeroDto carries no title logo, so the title is drawn as text.
private val HeroDto.movieLogo: String? get() = null

@Composable
fun HeroSection(
    heroes: List<HeroDto>,
    onPlay: (Int) -> Unit,
    onMore: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // An empty list gets a plain box of the same height and colour as the banner, so the layout
    // below doesn't jump when heroes arrive.
    if (heroes.isEmpty()) {
        // Placeholder while there are no heroes
        Box(modifier.fillMaxWidth().height(Dimens.HeroHomeHeight).background(Ink800))
        // Returning here is required: with no heroes, lastIndex is -1 and coerceIn(0, -1) below
        // would throw.
        return
    }

    // Keyed on size only, so the index resets to 0 when the count changes but survives a new list
    // of the same length.
    var currentIndex by remember(heroes.size) { mutableIntStateOf(0) }
    // Clamps the index so the lookup can't go out of bounds; for example, 4 with three heroes
    // gives 2.
    val safeIndex = currentIndex.coerceIn(0, heroes.lastIndex)
    val current = heroes[safeIndex]

    // Auto advance every 5s
    LaunchedEffect(heroes.size) {
        // With one hero there is nothing to rotate, so the effect ends and no timer runs.
        if (heroes.size <= 1) return@LaunchedEffect
        while (true) {
            // delay suspends and is cancelled with the effect, so the loop stops when the banner
            // leaves composition or the size key changes.
            delay(5000)
            // The modulo wraps the index. With three heroes it goes 0, 1, 2, then back to 0.
            currentIndex = (currentIndex + 1) % heroes.size
        }
    }

    // Not keyed, so the mute choice survives hero changes. It is flipped by the round toggle and
    // chooses that toggle's icon.
    var isMuted by remember { mutableStateOf(true) }

    // Children draw in order: image, overlay, badge, toggle, bottom column. clipToBounds keeps the
    // cropped, crossfading image inside the fixed height.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(Dimens.HeroHomeHeight)
            .clipToBounds(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Background crossfade
        Crossfade(
            targetState = current,
            animationSpec = tween(700),
            modifier = Modifier.fillMaxSize(),
            label = "hero-bg",
        ) { hero ->
            Box(Modifier.fillMaxSize()) {
                // Uses the first non-null image: backdrop, then poster.
                AppAsyncImage(
                    url = hero.backdropUrl ?: hero.posterUrl,
                    contentDescription = hero.titleAr,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
        }

        // Static overlay — does NOT crossfade
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0f to Color(0x4D0A0A0B),
                        0.3f to Color(0x1A0A0A0B),
                        0.7f to Color(0x990A0A0B),
                        1f to Ink800,
                    )
                )
        )

        // Badge: الرائج الآن
        Row(
            Modifier
                .align(Alignment.TopStart)
                .padding(start = 16.dp, top = 150.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(Red500.copy(alpha = 0.9f))
                .padding(horizontal = 10.dp, vertical = 5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The Row's first padding positions the badge and comes before clip and background, so
            // it stays outside the red pill. The second padding comes after background, giving
            // inner space around this icon and text.
            AppIcon("sparkle", color = White, size = 12.dp)
            Spacer(Modifier.width(6.dp))
            Text(
                "الرائج الآن",
                color = White,
                fontFamily = Cairo,
                fontSize = 11.sp,
                fontWeight = FontWeight.ExtraBold
            )
        }

        // Mute toggle
        Box(
            Modifier
                .align(Alignment.TopEnd)
                .padding(top = 180.dp, end = 16.dp)
                .size(36.dp)
                .clip(CircleShape)
                .background(Color.Black.copy(alpha = 0.4f))
                .border(1.5.dp, White.copy(alpha = 0.3f), CircleShape)
                .clickable { isMuted = !isMuted },
            contentAlignment = Alignment.Center,
        ) {
            // The icon name follows isMuted, so each tap swaps the icon on the next recomposition.
            AppIcon(if (isMuted) "mute" else "unmute", color = White, size = 16.dp, strokeWidth = 2f)
        }

        // Bottom: title + actions + dots
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Title — crossfades with background
            Crossfade(
                targetState = current,
                animationSpec = tween(700),
                label = "hero-title",
            ) { hero ->
                if (hero.movieLogo != null) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(70.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        AppAsyncImage(
                            url = hero.movieLogo,
                            contentDescription = hero.titleAr,
                            modifier = Modifier
                                .fillMaxHeight()
                                .fillMaxWidth(0.6f),
                            contentScale = ContentScale.Fit,
                        )
                    }
                } else {
                    // The shadow is added to the ambient text style. The explicit colour, size,
                    // weight and font arguments take precedence over the matching fields of that
                    // style.
                    Text(
                        text = hero.titleAr,
                        color = White,
                        fontSize = 36.sp,
                        fontWeight = FontWeight.ExtraBold,
                        textAlign = TextAlign.Center,
                        fontFamily = Cairo,
                        style = LocalTextStyle.current.copy(shadow = Shadow(Color.Black.copy(0.9f), Offset(0f, 4f), 25f)),
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }

            // Fixed gap between the title and the buttons.
            Spacer(Modifier.height(18.dp))

            // CTA buttons
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The buttons pass the hero's id rather than its position. The lambdas are rebuilt
                // on each recomposition, so a tap during a crossfade already reports the incoming
                // hero.
                ActionBtnLight("تشغيل", "play", Modifier.weight(1f)) { onPlay(current.id) }
                ActionBtnDark("المزيد", "info", Modifier.weight(1f)) { onMore(current.id) }
            }

            // Dots
            if (heroes.size > 1) {
                // Dots appear only when there are two or more heroes, the same condition under
                // which the timer rotates.
                Spacer(Modifier.height(14.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    heroes.forEachIndexed { i, _ ->
                        val active = i == safeIndex
                        // Each dot has its own animated width, tracked by its position in the
                        // loop. With three heroes and safeIndex 1, the widths move toward 6, 18
                        // and 6 dp over 400 ms.
                        val dotWidth by animateDpAsState(
                            targetValue = if (active) 18.dp else 6.dp,
                            animationSpec = tween(400),
                            label = "dot-w-$i",
                        )
                        // A 3 dp corner radius on a 6 dp height rounds the ends fully, so inactive
                        // dots look round and the active one looks like a pill.
                        Box(
                            modifier = Modifier
                                .width(dotWidth)
                                .height(6.dp)
                                .clip(RoundedCornerShape(3.dp))
                                .background(if (active) White else White.copy(alpha = 0.35f)),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Solid white primary button. The caller's modifier comes first, so the Row's weight applies
 * before the fixed height. clip precedes background and clickable, so the fill and the ripple
 * follow the rounded corners.
 */
@Composable
private fun ActionBtnLight(
    text: String, icon: String, modifier: Modifier, onClick: () -> Unit,
) {
    Row(
        modifier = modifier
            .height(44.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(White)
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Black icon and text contrast with the white fill.
        AppIcon(icon, color = Color.Black, size = 16.dp)
        Spacer(Modifier.width(8.dp))
        Text(
            text,
            color = Color.Black,
            fontFamily = Cairo,
            fontSize = 14.sp,
            fontWeight = FontWeight.ExtraBold
        )
    }
}

/**
 * Secondary button: a translucent dark fill with a faint outline drawn on the same rounded shape
 * as the clip, so the border matches the clipped edge.
 */
@Composable
private fun ActionBtnDark(
    text: String, icon: String, modifier: Modifier, onClick: () -> Unit,
) {
    Row(
        modifier = modifier
            .height(44.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(Color(0xB23C3C46))
            .border(1.dp, White.copy(alpha = 0.1f), RoundedCornerShape(6.dp))
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Same stroke width as the mute icon, with a smaller gap and lighter, smaller text than
        // the light button.
        AppIcon(icon, color = White, size = 16.dp, strokeWidth = 2f)
        Spacer(Modifier.width(6.dp))
        Text(
            text,
            color = White,
            fontFamily = Cairo,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
