/*
 * Draws a small red bar whose opacity is driven by an endless keyframe animation, so it blinks
 * like a text cursor. A single remembered transition produces one float that feeds the alpha
 * modifier. The caller's modifier is applied first, then the fixed size.
 */
package com.meldenor.app.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.meldenor.app.ui.theme.Red500

@Composable
fun BlinkingCursor(
    modifier: Modifier = Modifier,
    width: Dp = 2.dp,
    height: Dp = 22.dp
) {
    val transition = rememberInfiniteTransition(label = "blink")
    // Hard on/off blink: fully visible for the first half second, hidden for the second.
    val blink by transition.animateFloat(
        initialValue = 1f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = keyframes {
                durationMillis = 1000
                1f at 0
                // The jump from 1 at 499 ms to 0 at 500 ms leaves only one millisecond of
                // interpolation. At 250 ms alpha is 1 and at 750 ms it is 0.
                1f at 499
                0f at 500
                0f at 999
            },
            repeatMode = RepeatMode.Restart
        ),
        label = "blink"
    )
    // Alpha comes before background in the chain, so the red fill is drawn inside the faded layer.
    Box(
        modifier = modifier
            .size(width, height)
            .alpha(blink)
            .background(Red500)
    )
}
