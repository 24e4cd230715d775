/*
 * Draws a tilted wall of poster images that scroll up or down by column, under a dark gradient. A
 * fixed list of drawable IDs is dealt out into columns, and each column's list is doubled. One
 * infinite transition drives one vertical offset per column, and each column reads its offset when
 * its graphics layer updates. The poster row is rotated and enlarged inside a clipped box, and a
 * gradient box is drawn over it.
 */
package com.meldenor.app.ui.screens.welcome

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.StartOffsetType
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.meldenor.app.R

/**
 * The order of these IDs decides which posters land in which column, because cells are taken from
 * consecutive indices that wrap around the list.
 */
private val POSTER_RES_IDS = listOf(
    R.drawable.poster_all_of_us_are_dead,
    R.drawable.poster_big_mouth,
    R.drawable.poster_bloodhounds,
    R.drawable.poster_bloody_flower,
    R.drawable.poster_deaths_game,
    R.drawable.poster_duty_after_school,
    R.drawable.poster_goblin,
    R.drawable.poster_good_boy,
    R.drawable.poster_hellbound,
    R.drawable.poster_manipulated,
    R.drawable.poster_mercy_for_none,
    R.drawable.poster_money_heist_korea,
    R.drawable.poster_mouse,
    R.drawable.poster_my_name,
    R.drawable.poster_night_has_come,
    R.drawable.poster_revenge_of_others,
    R.drawable.poster_shop_for_killers,
    R.drawable.poster_squid_game,
    R.drawable.poster_study_group,
    R.drawable.poster_suspicious_partner,
    R.drawable.poster_sweet_home,
    R.drawable.poster_taxi_driver,
    R.drawable.poster_the_glory,
    R.drawable.poster_twinkling_watermelon,
    R.drawable.poster_vagabond,
    R.drawable.poster_vigilante,
    R.drawable.poster_vincenzo,
    R.drawable.poster_weak_hero,
)

/**
 * Each column uses its own drift speed, direction and starting phase so
 * neighbouring columns don't move in lockstep.
 */
private val COL_CONFIG = listOf(
    ColConfig(durationMs = 38_000, direction = +1, startOffsetMs = 0),
    ColConfig(durationMs = 46_000, direction = -1, startOffsetMs = 12_000),
    ColConfig(durationMs = 34_000, direction = +1, startOffsetMs = 23_000),
    ColConfig(durationMs = 50_000, direction = -1, startOffsetMs = 7_000),
    ColConfig(durationMs = 42_000, direction = +1, startOffsetMs = 30_000),
)

/**
 * Tilted poster wall: [columns] (clamped to 3..14) columns of posters, each
 * drifting vertically at an independent speed, covered by a dark vertical scrim.
 */
@Composable
fun PosterMosaic(
    modifier: Modifier = Modifier,
    columns: Int = 5,
) {
    // Out-of-range requests are clamped rather than rejected. For example, 20 becomes 14, and 1 or
    // a negative number becomes 3.
    val safeCols = columns.coerceIn(3, 14)
    // This is used as a modulus below, so the list must not be empty. Here it holds 28 IDs.
    val n = POSTER_RES_IDS.size

    // Pre-build column data deterministically — same IDs every recomposition.
    val vPad = 2  // two extra cells per column beyond an even share of the posters
    // This is the ceiling of n / safeCols plus vPad. With 28 posters and 5 columns: (28 + 4) / 5 =
    // 6, and 6 + 2 gives 8 cells per column.
    val cellsPerCol = (n + safeCols - 1) / safeCols + vPad
    // This is keyed only on the clamped count, so the lists are rebuilt only when safeCols
    // changes. Column col starts at index col * cellsPerCol and wraps. With 8 cells, column 3
    // takes indices 24..27 and then 0..3, so posters repeat across columns.
    val colData: List<List<Int>> = remember(safeCols) {
        (0 until safeCols).map { col ->
            val half = (0 until cellsPerCol).map { cell ->
                POSTER_RES_IDS[(col * cellsPerCol + cell) % n]
            }
            // The column holds two copies of the same sequence. The -0.5 shift then brings the
            // second copy up into view instead of empty space.
            half + half  // exact double for seamless -50% loop
        }
    }

    // A single transition is shared by every column, so all column animations run on the same
    // clock.
    val transition = rememberInfiniteTransition(label = "mosaic")

    // Animate each column's vertical offset between 0 and -0.5 of its height every loop;
    // the direction comes from the column's config.
    val colOffsets: List<State<Float>> = (0 until safeCols).map { col ->
        val base = COL_CONFIG[col % COL_CONFIG.size]
        // Extra phase stagger for columns beyond the first set to avoid lockstep.
        val extraStagger = (col / COL_CONFIG.size) * 9_000
        // Columns past the fifth reuse a base config with 9 s more phase per full set of five. The
        // modulo keeps the offset inside one cycle. For example, column 12 uses base 2: (23000 +
        // 18000) % 34000 = 7000.
        val config = base.copy(startOffsetMs = (base.startOffsetMs + extraStagger) % base.durationMs)
        // Direction +1 runs from 0 to -0.5, which moves the column upward. Direction -1 runs from
        // -0.5 to 0, which moves it downward.
        val from = if (config.direction == +1) 0f else -0.5f
        val to   = if (config.direction == +1) -0.5f else 0f
        // With Restart, each cycle jumps back to its start value. FastForward starts the column
        // already part way through its cycle instead of delaying it. For example, column 1 starts
        // 12 s into its 46 s cycle.
        transition.animateFloat(
            initialValue = from,
            targetValue  = to,
            animationSpec = infiniteRepeatable(
                animation = tween(config.durationMs, easing = LinearEasing),
                repeatMode = RepeatMode.Restart,
                initialStartOffset = StartOffset(config.startOffsetMs, StartOffsetType.FastForward),
            ),
            label = "col_$col",
        )
    }

    // The box clips so the rotated, scaled and translated row stays inside the mosaic's bounds.
    // The scrim is the later child, so it is drawn on top of the posters.
    Box(modifier = modifier.clipToBounds(), contentAlignment = Alignment.Center) {
        // ── Poster columns ────────────────────────────────────────────────────
        // Rotated -6° so columns lean like poster tiles.
        val tiltDeg = -6f
        // Each column has weight 1f, so the columns share the row's width equally after the 8 dp
        // gaps.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .graphicsLayer {
                    // Negative degrees rotate the row counter-clockwise about its centre.
                    rotationZ = tiltDeg
                    // Scale up slightly so the clipped corners don't reveal background
                    scaleX = 1.15f
                    // Both axes are enlarged by 15%. This makes the row overfill the clipped box
                    // once it is rotated.
                    scaleY = 1.15f
                },
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The top/bottom fade mask is switched off.
            val skipEdgeFade = true
            // colData and colOffsets are both indexed by column, and both have safeCols entries.
            colData.forEachIndexed { idx, ids ->
                val offset by colOffsets[idx]
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .graphicsLayer {
                            // offset is a delegated property, so the state is read here in the
                            // layer block rather than during composition. The fraction is turned
                            // into pixels using the column's own measured height.
                            translationY = offset * size.height
                            // The DstIn fade mask needs offscreen compositing.
                            if (!skipEdgeFade) {
                                // This only applies when the edge fade is on, because the DstIn
                                // mask is drawn below.
                                compositingStrategy = CompositingStrategy.Offscreen
                            }
                        }
                        // Fade columns at top and bottom.
                        .drawWithContent {
                            // The posters are drawn first, so that a mask drawn after them can act
                            // on them.
                            drawContent()
                            // With skipEdgeFade set to true, drawing stops here and the mask is
                            // never drawn.
                            if (skipEdgeFade) return@drawWithContent
                            // With DstIn, content is kept only where the gradient is opaque. That
                            // would fade the top and bottom 8% of the column.
                            drawRect(
                                brush = Brush.verticalGradient(
                                    0f   to Color.Transparent,
                                    0.08f to Color.Black,
                                    0.92f to Color.Black,
                                    1f   to Color.Transparent,
                                ),
                                blendMode = BlendMode.DstIn,
                            )
                        },
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Each image fills the column's width at a 2:3 aspect ratio, cropped, with
                    // rounded corners. With a null contentDescription, accessibility services do
                    // not announce the images.
                    ids.forEach { resId ->
                        Image(
                            painter = painterResource(resId),
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxWidth()
                                .aspectRatio(2f / 3f)
                                .clip(RoundedCornerShape(6.dp)),
                            contentScale = ContentScale.Crop,
                        )
                    }
                }
            }
        }

        // ── Vertical scrim (darkening towards the bottom) ─────────────────────
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0f to Color(0x990A0A0B),   // ~60% at top
                        0.6f to Color(0xD90A0A0B), // ~85% by middle
                        1f to Color(0xFF0A0A0B),   // solid at bottom
                    )
                )
        )
    }
}
