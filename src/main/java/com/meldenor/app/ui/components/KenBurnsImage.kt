/*
 * Shows a poster that slowly zooms in and out without end, clipped to rounded corners. An infinite
 * transition produces a scale value each frame, and the poster's graphics layer applies it.
 */
package com.meldenor.app.ui.components

import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun KenBurnsImage(posterId: String, modifier: Modifier = Modifier, cornerRadius: Dp = 0.dp) {
    val t = rememberInfiniteTransition(label = "kenburns")
    // The scale goes from 1 to 1.12 over 20 seconds and then reverses, so one full zoom in and out
    // takes 40 seconds.
    val scale by t.animateFloat(
        initialValue = 1f, targetValue = 1.12f,
        animationSpec = infiniteRepeatable(tween(20000, easing = LinearOutSlowInEasing), RepeatMode.Reverse),
        label = "scale",
    )
    // Clipping the outer box keeps the enlarged poster inside its bounds and corners.
    Box(modifier.clip(RoundedCornerShape(cornerRadius))) {
        // Scaling in graphicsLayer changes only how the poster is drawn, not its layout size.
        PosterImage(posterId, Modifier.fillMaxSize().graphicsLayer { scaleX = scale; scaleY = scale }, 0.dp, false)
    }
}
