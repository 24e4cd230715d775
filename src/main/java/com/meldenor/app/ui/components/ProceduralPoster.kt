package com.meldenor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.meldenor.app.data.models.PosterRef
import com.meldenor.app.ui.theme.Anton
import com.meldenor.app.ui.theme.Cairo

/**
 * Gradient-fallback poster.
 *
 * Three-stop linear gradient + a radial highlight + a bottom-up black scrim.
 * A 2-line title is rendered over the scrim — set `showTitle = false` to
 * skip it.
 *
 * All-ASCII titles are set in Anton; any other title falls back to Cairo.
 */
@Composable
fun ProceduralPoster(
    ref: PosterRef,
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 6.dp,
    showTitle: Boolean = true
) {
    // Indexes 0 to 2 are read unchecked, so `ref.gradient` must hold at least three colors or this
    // throws. Entries past the third are ignored.
    val start = Color(ref.gradient[0])
    val mid = Color(ref.gradient[1])
    val end = Color(ref.gradient[2])

    // Clipping comes before the background so the gradient is painted inside the rounded corners.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(cornerRadius))
            .background(
                Brush.verticalGradient(
                    0.0f to start,
                    0.6f to mid,
                    1.0f to end
                )
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // Radial highlight + bottom scrim (Canvas so it always fills the slot)
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Radial highlight from top-center
            drawRect(
                brush = Brush.radialGradient(
                    colors = listOf(start.copy(alpha = 0.55f), Color.Transparent),
                    center = Offset(size.width / 2f, size.height * 0.30f),
                    radius = size.maxDimension * 0.7f
                )
            )
            // Bottom-up scrim
            drawRect(
                brush = Brush.verticalGradient(
                    0.5f to Color.Transparent,
                    1.0f to Color.Black.copy(alpha = 0.7f)
                )
            )
        }

        // The title is centered on the whole poster, not pinned to the scrim. The scrim only
        // darkens the lower half, from 0.5 down.
        if (showTitle) {
            PosterTitle(
                ref = ref,
                modifier = Modifier.align(Alignment.Center)
            )
        }
    }
}

/**
 * Two centered title lines; each line picks its font family from its own text.
 */
@Composable
private fun PosterTitle(
    ref: PosterRef,
    modifier: Modifier = Modifier
) {
    // Full width minus 6dp on each side gives long titles a margin and lets them wrap. Nothing
    // caps the line count.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val line1Font = familyFor(ref.titleLine1)
        Text(
            text = ref.titleLine1,
            color = Color.White.copy(alpha = 0.95f),
            fontSize = 22.sp,
            fontWeight = FontWeight.Black,
            fontFamily = line1Font,
            textAlign = TextAlign.Center,
            style = TextStyle(
                letterSpacing = (-1).sp
            )
        )
        val line2Font = familyFor(ref.titleLine2)
        Text(
            text = ref.titleLine2,
            color = Color.White.copy(alpha = 0.7f),
            fontSize = 14.sp,
            fontWeight = FontWeight.Black,
            fontFamily = line2Font,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Picks the display family for a poster line: pure-ASCII text uses Anton,
 * any non-ASCII character switches the line to Cairo.
 */
private fun familyFor(text: String): FontFamily {
    // An empty string passes `all` and gets Anton. Any char at or above 0x80 picks Cairo, accented
    // Latin included, so "Café" renders in Cairo.
    val isLatin = text.all { it.code < 0x80 }
    return if (isLatin) Anton else Cairo
}
