/*
 * Renders a full-width, rounded, clickable button in one of three variants. Each variant maps to a
 * fill color, a text color and an optional outline, and only the primary variant casts a red glow
 * shadow. One remembered interaction source is shared by the click handling and the focus
 * observer. When focus changes, the button recomposes into its inverted look and switches the
 * icons and label to a dark ink color.
 */
package com.meldenor.app.ui.components

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.meldenor.app.ui.theme.Dimens
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink400
import com.meldenor.app.ui.theme.Ink900
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.RedGlow
import com.meldenor.app.ui.theme.White
import com.meldenor.app.ui.theme.WhiteAlpha18

/**
 * fontSize is a plain Int that becomes sp at the Text call, so the default 15 becomes 15.sp, while
 * the icons stay at 18dp whatever it is.
 */
@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: ButtonVariant = ButtonVariant.Primary,
    height: Dp = Dimens.PrimaryButtonHeight,
    fontSize: Int = 15,
    trailingIcon: String? = null,
    leadingIcon: String? = null,
) {
    // Remembered so the same source survives recomposition; clickable below reports focus into it,
    // which is what drives isFocused.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()

    // Chained before clip in the modifier, so the glow is drawn outside the rounded clip instead
    // of being cut off by it.
    val shadowModifier =
        if (variant == ButtonVariant.Primary) {
            Modifier.shadow(
                elevation = 12.dp,
                shape = RoundedCornerShape(10.dp),
                ambientColor = RedGlow,
                spotColor = RedGlow,
            )
        } else {
            Modifier
        }

    // The when has no else branch, so adding a ButtonVariant forces a new row here. Secondary and
    // Ghost are both transparent and differ only in outline color.
    val (containerColor, contentColor, borderStroke) =
        when (variant) {
            ButtonVariant.Primary -> Triple(Red500, White, null)
            ButtonVariant.Secondary -> Triple(Color.Transparent, White, BorderStroke(1.dp, WhiteAlpha18))
            ButtonVariant.Ghost -> Triple(Color.Transparent, White, BorderStroke(1.dp, Ink400))
        }

    // Focused buttons invert to a white fill with a thicker white outline
    val baseModifier =
        modifier
            .fillMaxWidth()
            .height(height)
            .then(shadowModifier)
            .clip(RoundedCornerShape(10.dp))
            .background(if (isFocused) White else containerColor)
            .then(if (borderStroke != null) Modifier.border(borderStroke, RoundedCornerShape(10.dp)) else Modifier)
            .then(
                if (isFocused) {
                    // Drawn after the variant's 1dp outline, so on Secondary or Ghost the wider
                    // white stroke lies over the thinner one.
                    Modifier.border(2.dp, White, RoundedCornerShape(10.dp))
                } else {
                    Modifier
                },
            )
            .clickable(
                interactionSource = interactionSource,
                indication = LocalIndication.current,
                onClick = onClick,
            )

    Box(modifier = baseModifier, contentAlignment = Alignment.Center) {
        // White content on the white focused fill would vanish, so it switches to Ink900 while
        // focused.
        val actualContentColor = if (isFocused) Ink900 else contentColor
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
        ) {
            // The spacer is added only with its icon, so a text-only button has no stray 8dp gap.
            if (leadingIcon != null) {
                AppIcon(leadingIcon, 18.dp, actualContentColor, 2.5f)
                Spacer(Modifier.width(8.dp))
            }
            Text(
                text = text,
                color = actualContentColor,
                fontSize = fontSize.sp,
                fontWeight = FontWeight.W800,
                fontFamily = Cairo,
            )
            // Mirrors the leading case, with the spacer placed before the icon so the gap stays
            // between label and icon.
            if (trailingIcon != null) {
                Spacer(Modifier.width(8.dp))
                AppIcon(trailingIcon, 18.dp, actualContentColor, 2.5f)
            }
        }
    }
}
