package com.meldenor.app.ui.screens.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.meldenor.app.data.api.dto.SeriesDetailResponse
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.components.KenBurnsImage
import com.meldenor.app.ui.components.resolvePosterUrl
import com.meldenor.app.ui.theme.Dimens
import com.meldenor.app.ui.theme.Anton
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Ink800
import com.meldenor.app.ui.theme.Ink900
import com.meldenor.app.ui.theme.line
import com.meldenor.app.ui.theme.Red400
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.SpaceGrotesk
import com.meldenor.app.ui.theme.White

// ═══════════════════════════════════════════════════════════════
//  Hero
// ═══════════════════════════════════════════════════════════════

@Composable
private fun Hero(response: SeriesDetailResponse, onTrailerClick: () -> Unit = {}) {
    // The backdrop is preferred over the poster. A null result from resolvePosterUrl falls through
    // to the generated image below.
    val imageUrl = resolvePosterUrl(response.backdropUrl ?: response.posterUrl)

    Box(
        Modifier
            .fillMaxWidth()
            .height(Dimens.HeroDetailHeight),
    ) {
        // Box children draw in order, so the image must come first. The gradient, trailer badge
        // and title are then drawn over it.
        if (imageUrl != null) {
            AsyncImage(
                model = imageUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            // The seed is built from the series id, so id 42 gives "synthetic_42". Each series
            // gets its own fixed seed.
            KenBurnsImage(
                seed = "synthetic_${response.id}",
                modifier = Modifier.fillMaxSize(),
            )
        }

        // Gradient
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0.40f to Color.Transparent,
                        1.00f to Ink800,
                    ),
                ),
        )

        // ── Trailer badge (top-start) ─────────────────────
        if (!response.trailerYoutubeId.isNullOrBlank()) {
            // This only shows when trailerYoutubeId is neither null nor blank. The outer padding
            // is applied before clip, so it offsets the pill without being filled. Clip comes
            // before background and clickable, so both the red fill and the ripple follow the
            // rounded shape.
            Row(
                modifier = Modifier
                    .padding(start = 16.dp, top = 100.dp)
                    .clip(RoundedCornerShape(100.dp))
                    .background(Red500)
                    .clickable(onClick = onTrailerClick)
                    .padding(horizontal = 12.dp, vertical = 7.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                AppIcon("play", 12.dp, White)
                Spacer(Modifier.width(6.dp))
                Text(
                    text = "شاهد التريلر",
                    color = White,
                    fontSize = 11.sp,
                    fontFamily = Cairo,
                    fontWeight = FontWeight.ExtraBold,
                )
            }
        }

        // ── Title block ───────────────────────────────────
        Column(
            Modifier
                .align(Alignment.BottomStart)
                .padding(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "KOVI ORIGINAL",
                color = Red400,
                fontSize = 11.sp,
                fontFamily = SpaceGrotesk,
                fontWeight = FontWeight.Medium,
                letterSpacing = 3.sp,
            )
            Spacer(Modifier.height(4.dp))
            // lineHeight equals fontSize, so wrapped title lines sit tightly together at 36sp
            // each.
            Text(
                text = response.titleAr,
                color = White,
                fontSize = 36.sp,
                fontFamily = Cairo,
                fontWeight = FontWeight.Black,
                letterSpacing = (-1.5).sp,
                lineHeight = 36.sp,
            )
            // Kotlin's uppercase() is locale-invariant, so the English title renders the same
            // whatever the device locale is.
            Text(
                text = response.titleEn.uppercase(),
                color = White.copy(alpha = 0.6f),
                fontSize = 12.sp,
                fontFamily = Anton,
                letterSpacing = 3.sp,
            )
        }
    }
}

// ═══════════════════════════════════════════════════════════════
//  Action bar — Play + share + add
// ═══════════════════════════════════════════════════════════════

@Composable
internal fun ActionBar(vm: DetailViewModel, seriesId: String) {
    // This starts false on every new composition and is never read from the view model. Only the
    // tap below flips it, and it flips before toggleMyList is called.
    var inList by remember { mutableStateOf(false) }

    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // weight(1f) gives this button whatever width the two circles leave. On a 360dp row: 360 −
        // 36 padding − 2×46 circles − 2×10 gaps = 212dp.
        Box(
            Modifier
                .weight(1f)
                .clip(RoundedCornerShape(100.dp))
                .background(White)
                .clickable { /* play */ }
                .padding(vertical = 13.dp),
            contentAlignment = Alignment.Center,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppIcon("play", 16.dp, Ink900)
                Spacer(Modifier.width(8.dp))
                Text(
                    text = "شاهد الآن",
                    color = Ink900,
                    fontSize = 12.sp,
                    fontFamily = Cairo,
                    fontWeight = FontWeight.ExtraBold,
                )
            }
        }

        ActionCircle(icon = "share", onClick = { /* share */ })

        // ── My List button ────────────────────────────────
        ActionCircle(
            icon = if (inList) "check" else "plus",
            active = inList,
            onClick = {
                inList = !inList
                vm.toggleMyList(seriesId)
            },
        )
    }
}

@Composable
private fun ActionCircle(
    icon: String,
    active: Boolean = false,
    onClick: () -> Unit,
) {
    // clip runs before background and clickable, so the fill and ripple stay circular. The border
    // is given CircleShape separately so it traces the same outline.
    Box(
        modifier = Modifier
            .size(46.dp)
            .clip(CircleShape)
            .background(if (active) Red500.copy(alpha = 0.12f) else Ink600)
            .border(
                1.dp,
                if (active) Red500.copy(alpha = 0.4f) else line,
                CircleShape,
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        AppIcon(icon, 16.dp, if (active) Red500 else White)
    }
}
