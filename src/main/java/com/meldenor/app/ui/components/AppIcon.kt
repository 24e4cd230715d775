/*
 * Builds Compose icons from a table of path lambdas drawn in a 24-unit viewport. AppIcon caches an
 * ImageVector per name and stroke width. iconFor looks up the lambda in paths, falling back to
 * "close", and replays it into a PathBuilder. It wraps the resulting nodes in one white path that
 * is either stroked or filled. The caller's color is applied afterwards as the Icon tint, and
 * membership in FILLED alone decides fill versus stroke, so a new solid icon needs an entry in
 * paths and its name in FILLED.
 */
package com.meldenor.app.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.meldenor.app.ui.theme.White

/**
 * Line icon set (24x24, stroke-based, round caps and joins). Default rendering is
 * a white stroke of [strokeWidth]; the names in [FILLED] get a white fill instead.
 * Unknown names fall back to the "close" icon.
 */
@Composable
fun AppIcon(
    name: String,
    size: Dp = 24.dp,
    color: Color = White,
    strokeWidth: Float = 2f,
) {
    // The cache key leaves out color and size because both are applied outside the vector. Size
    // comes from the modifier, and color is the Icon tint laid over the white path, so changing
    // either never rebuilds the path; a new name or strokeWidth does.
    val vector = remember(name, strokeWidth) { iconFor(name, strokeWidth) }
    // The icon name is also the accessibility description, so a screen reader announces ids such
    // as "chevronDown" as they are.
    Icon(vector, contentDescription = name, modifier = Modifier.size(size), tint = color)
}

/**
 * Names drawn as solid shapes with no outline, so strokeWidth has no effect on them. "bookmark"
 * and "bookmarkFill" have identical geometry and differ only by whether they are listed here.
 */
private val FILLED = setOf(
    "homeFill", "bookmarkFill", "play", "thumbs", "heart", "apple",
    "crown", "sparkle", "shield", "star", "pause"
)

/**
 * Each call builds a new one-path vector; the remember in AppIcon keeps it from running on every
 * recomposition. The 24dp default size matches the 24x24 viewport, so one path unit is one dp; at
 * size = 48.dp every unit, stroke included, becomes 2dp.
 */
private fun iconFor(name: String, sw: Float): ImageVector {
    val isFill = name in FILLED
    // Fill and stroke are exclusive. A filled name gets a white fill, no stroke and width 0, while
    // any other name gets a white stroke of sw and no fill. The miter limit has no visible effect
    // because joins are round, and NonZero decides how overlapping subpaths of filled icons
    // combine.
    return ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f).addPath(
        pathData = PathBuilder().apply(paths[name] ?: paths.getValue("close")).nodes,
        fill = if (isFill) SolidColor(Color.White) else null,
        fillAlpha = 1f,
        stroke = if (isFill) null else SolidColor(Color.White),
        strokeAlpha = 1f,
        strokeLineWidth = if (isFill) 0f else sw,
        strokeLineCap = StrokeCap.Round,
        strokeLineJoin = StrokeJoin.Round,
        strokeLineMiter = 4f,
        pathFillType = PathFillType.NonZero
    ).build()
}

/**
 * Each value is a lambda with PathBuilder as receiver, replayed by iconFor; coordinates are
 * absolute in 0..24 unless the call is Relative. Each full circle is built from two large arcs
 * between opposite ends of a diameter, because an arc whose start and end coincide draws nothing.
 */
private val paths: Map<String, PathBuilder.() -> Unit> = mapOf(
    "home" to {
        // House outline with its roof peak at (12,3) and walls down to y=23. The bottom corners
        // are rounded by radius-2 arcs, and a door notch runs from x=9 to 15 up to y=16.
        moveTo(3f, 12f); lineTo(12f, 3f); lineTo(21f, 12f)
        lineTo(21f, 21f); arcTo(2f, 2f, 0f, false, true, 19f, 23f)
        lineTo(15f, 23f); lineTo(15f, 16f); lineTo(9f, 16f)
        lineTo(9f, 23f); lineTo(5f, 23f); arcTo(2f, 2f, 0f, false, true, 3f, 21f)
        lineTo(3f, 12f); close()
    },
    "homeFill" to {
        // Solid house with its own geometry rather than "home" filled. The path runs
        // counter-clockwise from the peak down the left side, so its radius-1.5 corner arcs use
        // sweep false.
        moveTo(12f, 2.5f); lineTo(2f, 11f); lineTo(2f, 21f)
        arcTo(1.5f, 1.5f, 0f, false, false, 3.5f, 22.5f)
        lineTo(9f, 22.5f); lineTo(9f, 15f); lineTo(15f, 15f)
        lineTo(15f, 22.5f); lineTo(20.5f, 22.5f)
        arcTo(1.5f, 1.5f, 0f, false, false, 22f, 21f)
        lineTo(22f, 11f); lineTo(12f, 2.5f); close()
    },
    "search" to {
        // (11,4) and (11,18) are 14 apart, a diameter for radius 7 centered at (11,11). The handle
        // ends at (16.5,16.5), about 7.8 from that center, so it starts just outside the rim.
        moveTo(11f, 4f); arcTo(7f, 7f, 0f, true, true, 11f, 18f); arcTo(7f, 7f, 0f, true, true, 11f, 4f); close()
        moveTo(20f, 20f); lineTo(16.5f, 16.5f)
    },
    "collection" to {
        // Three closed rectangles: a tall left column and two stacked right tiles with a 3-unit
        // gap.
        moveTo(4f, 4f); lineTo(9f, 4f); lineTo(9f, 20f); lineTo(4f, 20f); close()
        moveTo(15f, 4f); lineTo(20f, 4f); lineTo(20f, 13f); lineTo(15f, 13f); close()
        moveTo(15f, 16f); lineTo(20f, 16f); lineTo(20f, 20f); lineTo(15f, 20f); close()
    },
    "download" to {
        // Shaft, a chevron head meeting at (12,18), and a base line; the shaft stops at 16 so its
        // round cap stays inside the head.
        moveTo(12f, 4f); lineTo(12f, 16f)
        moveTo(6f, 12f); lineTo(12f, 18f); lineTo(18f, 12f)
        moveTo(4f, 20f); lineTo(20f, 20f)
    },
    "user" to {
        // Head circle of radius 4 centered at (12,8). The shoulders are two cubics rising from
        // (4,21) to (12,13) and falling to (20,21), close to a radius-8 half circle.
        moveTo(12f, 4f); arcTo(4f, 4f, 0f, true, true, 12f, 12f); arcTo(4f, 4f, 0f, true, true, 12f, 4f); close()
        moveTo(4f, 21f); curveTo(4f, 16.6f, 7.6f, 13f, 12f, 13f); curveTo(16.4f, 13f, 20f, 16.6f, 20f, 21f)
    },
    "play" to { moveTo(8f, 5f); lineTo(20f, 12f); lineTo(8f, 19f); close() },
    "brightness" to {
        // Radius-4 circle at the center plus eight rays, each 2.5 units long. The diagonal rays
        // lie on 45 degree lines, such as (4.6,4.6) to (6.4,6.4).
        moveTo(12f, 8f); arcTo(4f, 4f, 0f, true, true, 12f, 16f); arcTo(4f, 4f, 0f, true, true, 12f, 8f); close()
        moveTo(12f, 1.5f); lineTo(12f, 4f); moveTo(12f, 20f); lineTo(12f, 22.5f)
        moveTo(1.5f, 12f); lineTo(4f, 12f); moveTo(20f, 12f); lineTo(22.5f, 12f)
        moveTo(4.6f, 4.6f); lineTo(6.4f, 6.4f); moveTo(17.6f, 17.6f); lineTo(19.4f, 19.4f)
        moveTo(19.4f, 4.6f); lineTo(17.6f, 6.4f); moveTo(6.4f, 17.6f); lineTo(4.6f, 19.4f)
    },
    "volume" to {
        // Closed speaker polygon, then two open cubic waves whose control points bulge right of
        // x=16 and x=19.
        moveTo(3f, 9f); lineTo(7f, 9f); lineTo(12f, 4.5f); lineTo(12f, 19.5f); lineTo(7f, 15f); lineTo(3f, 15f); close()
        moveTo(16f, 8.5f); curveTo(17.8f, 10.3f, 17.8f, 13.7f, 16f, 15.5f)
        moveTo(19f, 5.5f); curveTo(22.2f, 8.7f, 22.2f, 15.3f, 19f, 18.5f)
    },
    "volume-off" to {
        // Same speaker body as "volume", with an X made of two 5-unit diagonals in place of the
        // waves.
        moveTo(3f, 9f); lineTo(7f, 9f); lineTo(12f, 4.5f); lineTo(12f, 19.5f); lineTo(7f, 15f); lineTo(3f, 15f); close()
        moveTo(16.5f, 9.5f); lineTo(21.5f, 14.5f); moveTo(21.5f, 9.5f); lineTo(16.5f, 14.5f)
    },
    "expand" to {
        // Four outward-facing corner brackets with 5-unit arms.
        moveTo(9f, 3f); lineTo(4f, 3f); lineTo(4f, 8f)
        moveTo(15f, 3f); lineTo(20f, 3f); lineTo(20f, 8f)
        moveTo(9f, 21f); lineTo(4f, 21f); lineTo(4f, 16f)
        moveTo(15f, 21f); lineTo(20f, 21f); lineTo(20f, 16f)
    },
    "shrink" to {
        // The same four corners turned inward, each bracket's bend sitting at (9,9), (15,9),
        // (9,15) or (15,15).
        moveTo(4f, 9f); lineTo(9f, 9f); lineTo(9f, 4f)
        moveTo(20f, 9f); lineTo(15f, 9f); lineTo(15f, 4f)
        moveTo(4f, 15f); lineTo(9f, 15f); lineTo(9f, 20f)
        moveTo(20f, 15f); lineTo(15f, 15f); lineTo(15f, 20f)
    },
    "pause" to {
        // Each bar is 3 wide and 16 tall, so the bars cover x 7..10 and 14..17 over y 4..20. The
        // name is in FILLED, so they render solid.
        moveTo(7f, 4f); horizontalLineToRelative(3f); verticalLineToRelative(16f); horizontalLineToRelative(-3f); close()
        moveTo(14f, 4f); horizontalLineToRelative(3f); verticalLineToRelative(16f); horizontalLineToRelative(-3f); close()
    },
    "replay10" to {
        // Three cubics trace three quarters of a radius-8 circle about (12,13), from the top
        // through the left and bottom to the right. A chevron at the start point (12,5) points
        // right.
        moveTo(12f, 5f); curveTo(7.6f, 5f, 4f, 8.6f, 4f, 13f); curveTo(4f, 17.4f, 7.6f, 21f, 12f, 21f); curveTo(16.4f, 21f, 20f, 17.4f, 20f, 13f)
        moveTo(12f, 5f); lineTo(15f, 2f); moveTo(12f, 5f); lineTo(15f, 8f)
    },
    "forward10" to {
        // Mirror image of "replay10" about x=12: the arc runs clockwise and the chevron at (12,5)
        // points left.
        moveTo(12f, 5f); curveTo(16.4f, 5f, 20f, 8.6f, 20f, 13f); curveTo(20f, 17.4f, 16.4f, 21f, 12f, 21f); curveTo(7.6f, 21f, 4f, 17.4f, 4f, 13f)
        moveTo(12f, 5f); lineTo(9f, 2f); moveTo(12f, 5f); lineTo(9f, 8f)
    },
    "plus" to { moveTo(12f, 5f); lineTo(12f, 19f); moveTo(5f, 12f); lineTo(19f, 12f) },
    "check" to { moveTo(5f, 13f); lineTo(9f, 17f); lineTo(19f, 7f) },
    "info" to {
        // Radius-9 ring with a 6-unit bar below the center. The dot is a 0.5-unit line whose round
        // caps at stroke 2 make a roughly 2-unit dot.
        moveTo(3f, 12f); arcTo(9f, 9f, 0f, true, true, 21f, 12f); arcTo(9f, 9f, 0f, true, true, 3f, 12f); close()
        moveTo(12f, 11f); lineTo(12f, 17f); moveTo(12f, 7f); lineTo(12f, 7.5f)
    },
    "share" to {
        // Three radius-2.5 nodes centered at (6,12), (18,6) and (18,18). The connectors start at
        // x=8.5, the right edge of the left node.
        moveTo(3.5f, 12f); arcTo(2.5f, 2.5f, 0f, true, true, 8.5f, 12f); arcTo(2.5f, 2.5f, 0f, true, true, 3.5f, 12f); close()
        moveTo(15.5f, 6f); arcTo(2.5f, 2.5f, 0f, true, true, 20.5f, 6f); arcTo(2.5f, 2.5f, 0f, true, true, 15.5f, 6f); close()
        moveTo(15.5f, 18f); arcTo(2.5f, 2.5f, 0f, true, true, 20.5f, 18f); arcTo(2.5f, 2.5f, 0f, true, true, 15.5f, 18f); close()
        moveTo(8.5f, 11f); lineTo(16f, 7f); moveTo(8.5f, 13f); lineTo(16f, 17f)
    },
    "thumbs" to {
        // Filled: a cuff rectangle over x 4..7 plus the hand outline. The hand reaches x=24 and
        // y=1, the edges of the viewport.
        moveTo(7f, 10f); lineTo(7f, 20f); lineTo(4f, 20f); lineTo(4f, 10f); close()
        moveTo(10f, 10f); lineTo(13f, 3f); curveTo(13f, 1.9f, 13.9f, 1f, 15f, 1f); curveTo(16.1f, 1f, 17f, 1.9f, 17f, 3f); lineTo(17f, 8f); lineTo(22f, 8f); curveTo(23.1f, 8f, 24f, 8.9f, 24f, 10f); lineTo(22f, 18f); curveTo(22f, 19.1f, 21.1f, 20f, 20f, 20f); lineTo(10f, 20f); close()
    },
    "star" to {
        // Ten-vertex polygon alternating outer tips and inner corners; it is filled, so the
        // winding order does not matter.
        moveTo(12f, 2f); lineTo(15f, 9f); lineTo(22f, 9.8f); lineTo(16.8f, 14.7f); lineTo(18.4f, 22f)
        lineTo(12f, 18.3f); lineTo(5.6f, 22f); lineTo(7.2f, 14.7f); lineTo(2f, 9.8f); lineTo(9f, 9f); close()
    },
    "mute" to {
        // Speaker body traced counter-clockwise from its top left, with a 4 by 6 X on the right.
        moveTo(4f, 9f); lineTo(4f, 15f); lineTo(7f, 15f); lineTo(12f, 19f); lineTo(12f, 5f); lineTo(7f, 9f); close()
        moveTo(16f, 9f); lineTo(20f, 15f); moveTo(20f, 9f); lineTo(16f, 15f)
    },
    "unmute" to {
        moveTo(4f, 9f); lineTo(4f, 15f); lineTo(7f, 15f); lineTo(12f, 19f); lineTo(12f, 5f); lineTo(7f, 9f); close()
        // Waves are arcs between points 8 and 14 units apart, with radii 5 and 9; sweep true bows
        // both to the right.
        moveTo(16f, 8f); arcTo(5f, 5f, 0f, false, true, 16f, 16f)
        moveTo(19f, 5f); arcTo(9f, 9f, 0f, false, true, 19f, 19f)
    },
    "bell" to {
        // (6,8) to (18,8) is 12 apart, so the radius-6 large arc is a half-circle dome. The sides
        // flare down to the rim at y=15, and a small half-arc from (10,20) to (14,20) forms the
        // clapper.
        moveTo(6f, 8f); arcTo(6f, 6f, 0f, true, true, 18f, 8f); curveTo(18f, 13f, 20f, 15f, 20f, 15f); lineTo(4f, 15f)
        curveTo(4f, 15f, 6f, 13f, 6f, 8f); close()
        moveTo(10f, 20f); arcTo(2f, 2f, 0f, false, false, 14f, 20f)
    },
    "cast" to {
        // The frame runs from (2,7) over the top and right side to (12,21), leaving the lower left
        // open. The three signal arcs there have radii 2, 6 and 10, all centered on (2,21).
        moveTo(2f, 7f); lineTo(2f, 5f); arcTo(2f, 2f, 0f, false, true, 4f, 3f); lineTo(20f, 3f); arcTo(2f, 2f, 0f, false, true, 22f, 5f); lineTo(22f, 19f); arcTo(2f, 2f, 0f, false, true, 20f, 21f); lineTo(12f, 21f)
        moveTo(2f, 15f); arcTo(6f, 6f, 0f, false, true, 8f, 21f)
        moveTo(2f, 19f); arcTo(2f, 2f, 0f, false, true, 4f, 21f)
        moveTo(2f, 11f); arcTo(10f, 10f, 0f, false, true, 12f, 21f)
    },
    "back" to { moveTo(15f, 6f); lineTo(9f, 12f); lineTo(15f, 18f) },
    "chevron" to { moveTo(9f, 6f); lineTo(15f, 12f); lineTo(9f, 18f) },
    "chevronDown" to { moveTo(6f, 9f); lineTo(12f, 15f); lineTo(18f, 9f) },
    "more" to {
        // Three radius-1.5 circles centered at x=5, 12 and 19. Stroked at width 2, each ring
        // covers radius 0.5 to 2.5, so it reads as a near-solid dot.
        moveTo(3.5f, 12f); arcTo(1.5f, 1.5f, 0f, true, true, 6.5f, 12f); arcTo(1.5f, 1.5f, 0f, true, true, 3.5f, 12f); close()
        moveTo(10.5f, 12f); arcTo(1.5f, 1.5f, 0f, true, true, 13.5f, 12f); arcTo(1.5f, 1.5f, 0f, true, true, 10.5f, 12f); close()
        moveTo(17.5f, 12f); arcTo(1.5f, 1.5f, 0f, true, true, 20.5f, 12f); arcTo(1.5f, 1.5f, 0f, true, true, 17.5f, 12f); close()
    },
    "close" to { moveTo(6f, 6f); lineTo(18f, 18f); moveTo(18f, 6f); lineTo(6f, 18f) },
    "phone" to {
        // Phone body with radius-2 corners, then a 4-unit line near the bottom.
        moveTo(5f, 4f); arcTo(2f, 2f, 0f, false, true, 7f, 2f); lineTo(17f, 2f); arcTo(2f, 2f, 0f, false, true, 19f, 4f); lineTo(19f, 20f); arcTo(2f, 2f, 0f, false, true, 17f, 22f); lineTo(7f, 22f); arcTo(2f, 2f, 0f, false, true, 5f, 20f); close()
        moveTo(10f, 18f); lineTo(14f, 18f)
    },
    "mail" to { moveTo(3f, 5f); lineTo(21f, 5f); lineTo(21f, 19f); lineTo(3f, 19f); close(); moveTo(3f, 7f); lineTo(12f, 13f); lineTo(21f, 7f) },
    "lock" to { moveTo(5f, 11f); lineTo(19f, 11f); lineTo(19f, 21f); lineTo(5f, 21f); close(); moveTo(8f, 11f); lineTo(8f, 7f); arcTo(4f, 4f, 0f, true, true, 16f, 7f); lineTo(16f, 11f) },
    "eye" to {
        // Four cubics form a lens meeting at points (2,12) and (22,12), with a radius-3 pupil
        // centered inside.
        moveTo(2f, 12f); curveTo(2f, 12f, 5.5f, 5f, 12f, 5f); curveTo(18.5f, 5f, 22f, 12f, 22f, 12f); curveTo(22f, 12f, 18.5f, 19f, 12f, 19f); curveTo(5.5f, 19f, 2f, 12f, 2f, 12f); close()
        moveTo(9f, 12f); arcTo(3f, 3f, 0f, true, true, 15f, 12f); arcTo(3f, 3f, 0f, true, true, 9f, 12f); close()
    },
    "arrow" to { moveTo(5f, 12f); lineTo(19f, 12f); moveTo(13f, 6f); lineTo(19f, 12f); lineTo(13f, 18f) },
    "arrowLeft" to { moveTo(19f, 12f); lineTo(5f, 12f); moveTo(11f, 6f); lineTo(5f, 12f); lineTo(11f, 18f) },
    "settings" to {
        // Radius-3 hub plus eight 3-unit spokes, laid out like the rays in "brightness" but longer
        // and starting nearer the edge.
        moveTo(9f, 12f); arcTo(3f, 3f, 0f, true, true, 15f, 12f); arcTo(3f, 3f, 0f, true, true, 9f, 12f); close()
        moveTo(12f, 2f); lineTo(12f, 5f); moveTo(12f, 19f); lineTo(12f, 22f)
        moveTo(2f, 12f); lineTo(5f, 12f); moveTo(19f, 12f); lineTo(22f, 12f)
        moveTo(4.9f, 4.9f); lineTo(7f, 7f); moveTo(17f, 17f); lineTo(19.1f, 19.1f)
        moveTo(4.9f, 19.1f); lineTo(7f, 17f); moveTo(17f, 7f); lineTo(19.1f, 4.9f)
    },
    "logout" to {
        // Frame open on the right side, with an arrow whose shaft runs from x=9 to its tip at
        // (21,12).
        moveTo(9f, 21f); lineTo(5f, 21f); arcTo(2f, 2f, 0f, false, true, 3f, 19f); lineTo(3f, 5f); arcTo(2f, 2f, 0f, false, true, 5f, 3f); lineTo(9f, 3f)
        moveTo(16f, 17f); lineTo(21f, 12f); lineTo(16f, 7f); moveTo(21f, 12f); lineTo(9f, 12f)
    },
    "edit" to {
        // Page outline with radius-2 corners, left open at the top right. The pencil is a closed
        // subpath whose tip sits at (8,16).
        moveTo(11f, 4f); lineTo(4f, 4f); arcTo(2f, 2f, 0f, false, false, 2f, 6f); lineTo(2f, 20f); arcTo(2f, 2f, 0f, false, false, 4f, 22f); lineTo(18f, 22f); arcTo(2f, 2f, 0f, false, false, 20f, 20f); lineTo(20f, 13f)
        moveTo(18.5f, 2.5f); arcTo(2.1f, 2.1f, 0f, false, true, 21.5f, 5.5f); lineTo(12f, 15f); lineTo(8f, 16f); lineTo(9f, 12f); close()
    },
    "trash" to {
        // Lid line and handle, two inner slats, then a body that tapers from x 5..19 at the top to
        // 6..18 at the bottom.
        moveTo(3f, 6f); lineTo(21f, 6f); moveTo(8f, 6f); lineTo(8f, 4f); arcTo(2f, 2f, 0f, false, true, 10f, 2f); lineTo(14f, 2f); arcTo(2f, 2f, 0f, false, true, 16f, 4f); lineTo(16f, 6f)
        moveTo(10f, 11f); lineTo(10f, 17f); moveTo(14f, 11f); lineTo(14f, 17f)
        moveTo(5f, 6f); lineTo(6f, 20f); arcTo(2f, 2f, 0f, false, false, 8f, 22f); lineTo(16f, 22f); arcTo(2f, 2f, 0f, false, false, 18f, 20f); lineTo(19f, 6f)
    },
    "heart" to { moveTo(12f, 21f); curveTo(4f, 16.5f, 4f, 10f, 4f, 10f); arcTo(5f, 5f, 0f, false, true, 13f, 7f); arcTo(5f, 5f, 0f, false, true, 22f, 10f); curveTo(22f, 16.5f, 14f, 21f, 14f, 21f); close() },
    "crown" to { moveTo(3f, 18f); lineTo(21f, 18f); moveTo(4f, 8f); lineTo(7f, 12f); lineTo(12f, 5f); lineTo(17f, 12f); lineTo(20f, 8f); lineTo(18f, 20f); lineTo(6f, 20f); close() },
    "sparkle" to { moveTo(12f, 2f); lineTo(14f, 9f); lineTo(21f, 11f); lineTo(14f, 13f); lineTo(12f, 20f); lineTo(10f, 13f); lineTo(3f, 11f); lineTo(10f, 9f); close() },
    "shield" to { moveTo(12f, 2f); lineTo(20f, 6f); lineTo(20f, 12f); curveTo(20f, 17f, 16.5f, 21f, 12f, 22f); curveTo(7.5f, 21f, 4f, 17f, 4f, 12f); lineTo(4f, 6f); close() },
    "devices" to {
        // Larger screen rectangle, an overlapping tall device rectangle to its right, and a base
        // line below the screen.
        moveTo(3f, 4f); lineTo(17f, 4f); lineTo(17f, 14f); lineTo(3f, 14f); close()
        moveTo(15f, 8f); lineTo(21f, 8f); lineTo(21f, 20f); lineTo(15f, 20f); close()
        moveTo(3f, 18f); lineTo(13f, 18f)
    },
    "tvPlus" to {
        // Screen, stand and foot, then a 4-unit plus centered at (12,10) inside the screen.
        moveTo(3f, 4f); lineTo(21f, 4f); lineTo(21f, 16f); lineTo(3f, 16f); close()
        moveTo(8f, 20f); lineTo(16f, 20f); moveTo(12f, 16f); lineTo(12f, 20f)
        moveTo(10f, 8f); lineTo(14f, 8f); moveTo(12f, 8f); lineTo(12f, 12f)
    },
    "globe" to {
        // Radius-9 outline with an equator. Both meridians use radius 14 between the poles (12,3)
        // and (12,21); sweep true bows one right and false bows the other left, giving a lens
        // narrower than the outline.
        moveTo(3f, 12f); arcTo(9f, 9f, 0f, true, true, 21f, 12f); arcTo(9f, 9f, 0f, true, true, 3f, 12f); close()
        moveTo(3f, 12f); lineTo(21f, 12f)
        moveTo(12f, 3f); arcTo(14f, 14f, 0f, false, true, 12f, 21f); moveTo(12f, 3f); arcTo(14f, 14f, 0f, false, false, 12f, 21f)
    },
    "filter" to { moveTo(3f, 5f); lineTo(21f, 5f); lineTo(14f, 14f); lineTo(14f, 20f); lineTo(10f, 18f); lineTo(10f, 14f); close() },
    "menu" to { moveTo(4f, 6f); lineTo(20f, 6f); moveTo(4f, 12f); lineTo(20f, 12f); moveTo(4f, 18f); lineTo(20f, 18f) },
    "bookmark" to { moveTo(6f, 3f); lineTo(18f, 3f); lineTo(19f, 4f); lineTo(19f, 22f); lineTo(12f, 18f); lineTo(5f, 22f); lineTo(5f, 4f); close() },
    "bookmarkFill" to { moveTo(6f, 3f); lineTo(18f, 3f); lineTo(19f, 4f); lineTo(19f, 22f); lineTo(12f, 18f); lineTo(5f, 22f); lineTo(5f, 4f); close() },
    "clock" to { moveTo(3f, 12f); arcTo(9f, 9f, 0f, true, true, 21f, 12f); arcTo(9f, 9f, 0f, true, true, 3f, 12f); close(); moveTo(12f, 7f); lineTo(12f, 12f); lineTo(15f, 14f) },
    "wifi" to {
        // Arcs with chords 20, 14 and 7 units wide stack downwards. The radius-1 circle at (12,20)
        // becomes a solid dot of radius 2 when stroked at width 2.
        moveTo(2f, 9f); arcTo(16f, 16f, 0f, false, true, 22f, 9f)
        moveTo(5f, 13f); arcTo(11f, 11f, 0f, false, true, 19f, 13f)
        moveTo(8.5f, 16.5f); arcTo(6f, 6f, 0f, false, true, 15.5f, 16.5f)
        moveTo(11f, 20f); arcTo(1f, 1f, 0f, true, true, 13f, 20f); arcTo(1f, 1f, 0f, true, true, 11f, 20f); close()
    },
    "history" to { moveTo(3f, 12f); arcTo(9f, 9f, 0f, true, true, 21f, 12f); arcTo(9f, 9f, 0f, true, true, 3f, 12f); close(); moveTo(12f, 7f); lineTo(12f, 12f); lineTo(15f, 14f) },
    "google" to { moveTo(3f, 12f); arcTo(9f, 9f, 0f, true, true, 21f, 12f); arcTo(9f, 9f, 0f, true, true, 3f, 12f); close(); moveTo(12f, 8f); lineTo(12f, 16f); moveTo(8f, 12f); lineTo(16f, 12f) },
    "apple" to {
        // Filled body as a closed chain of cubics starting at the right-side notch (17.5,12.5),
        // then a separate closed leaf; NonZero fills each subpath.
        moveTo(17.5f, 12.5f); curveTo(17.5f, 11f, 18.5f, 9.7f, 19.7f, 8.7f); curveTo(18.7f, 7.5f, 17.2f, 6.7f, 16f, 6.7f)
        curveTo(14.5f, 6.5f, 13f, 7.6f, 12.2f, 7.6f); curveTo(11.4f, 7.6f, 10.2f, 6.7f, 8.8f, 6.7f); curveTo(7.1f, 6.7f, 5.5f, 7.7f, 4.7f, 9.2f)
        curveTo(3f, 12.2f, 4.3f, 16.7f, 6f, 19.2f); curveTo(6.9f, 20.4f, 7.9f, 21.7f, 9.2f, 21.6f); curveTo(10.5f, 21.5f, 11f, 20.8f, 12.6f, 20.8f)
        curveTo(14.2f, 20.8f, 14.6f, 21.6f, 16f, 21.6f); curveTo(17.4f, 21.6f, 18.3f, 20.4f, 19.1f, 19.2f); curveTo(20f, 18.2f, 20.4f, 17f, 20.6f, 16.3f)
        curveTo(19f, 15.7f, 17.5f, 14.3f, 17.5f, 12.5f); close()
        // The leaf subpath spans roughly x 12..16 and y 1.5..6.3, above the body's top edge near
        // y=6.7.
        moveTo(15f, 4.8f); curveTo(15.6f, 4.1f, 16f, 3.1f, 16f, 1.5f); curveTo(15f, 1.6f, 13.7f, 2.2f, 13f, 3f)
        curveTo(12.4f, 3.7f, 11.9f, 4.7f, 12f, 6.3f); curveTo(13.2f, 6.4f, 14.3f, 5.7f, 15f, 4.8f); close()
    }
)
