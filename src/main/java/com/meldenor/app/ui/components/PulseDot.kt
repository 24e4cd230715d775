/*
 * Draws a small filled circle whose opacity is driven by an infinite transition, so the dot keeps
 * fading in and out for as long as it stays in composition.
 */
package com.meldenor.app.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.meldenor.app.ui.theme.Red500

/**
 * Pulsing circular dot, 8dp and red by default.
 *
 * `animateFloat` with `RepeatMode.Reverse` ping-pongs the opacity between
 * 1 and 0.4 over 1600 ms.
 */
@Composable
fun PulseDot(
    modifier: Modifier = Modifier,
    size: Dp = 8.dp,
    color: Color = Red500
) {
    // The transition is remembered, so recompositions continue the running pulse instead of
    // restarting it from full opacity.
    val transition = rememberInfiniteTransition(label = "pulse")
    // Reading alpha through the delegate makes each animation frame pick up the new value. With
    // Reverse, one fade-out-and-back cycle takes 1600 ms each way, 3200 ms in all.
    val alpha by transition.animateFloat(
        initialValue = 1f,
        targetValue = 0.4f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1600),
            repeatMode = RepeatMode.Reverse
        ),
        label = "alpha"
    )

    // Clip comes before background so only the circle is painted; swapping them would fill the
    // whole square. The caller's modifier is applied first.
    Box(
        modifier = modifier
            .size(size)
            .alpha(alpha)
            .clip(CircleShape)
            .background(color)
    )
}
