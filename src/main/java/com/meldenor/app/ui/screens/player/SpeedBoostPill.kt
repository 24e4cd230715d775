/*
 * Holds one shared composable lambda that draws a red pill with a white 14 dp icon and a white
 * "2×" label. The lambda's receiver is AnimatedVisibilityScope, so its type fits the content
 * parameter of Compose's AnimatedVisibility. Because the lambda is stored in an object field,
 * every caller gets the same instance.
 */
package com.meldenor.app.ui.screens.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.White

/**
 * Hoisted composable content: a red pill with a fast-forward icon and a "2×" label.
 */
internal object SpeedBoostPill {
    /**
     * The body never uses the scope receiver. RoundedCornerShape(100) takes a percent of the size,
     * which makes both ends fully round whatever the label's width.
     */
    val content: @Composable AnimatedVisibilityScope.() -> Unit = {
        Row(
            Modifier
                .clip(RoundedCornerShape(100))
                .background(Red500)
                .padding(horizontal = 14.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon("forward10", size = 14.dp, color = White, strokeWidth = 2.5f)
            // The 6 dp gap between icon and label equals the pill's vertical padding.
            Spacer(Modifier.size(6.dp))
            // The weight and font size are set here on the label, not inherited from a theme.
            Text(
                "2×", color = White, fontSize = 13.sp,
                fontFamily = FontFamily.Monospace, fontWeight = FontWeight.W900,
            )
        }
    }
}
