package com.meldenor.app.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldenor.app.ui.theme.Anton
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.White

/**
 * A TV poster card. Scales + gains a ring on D-pad focus and fires [onClick].
 *
 * [imageUrl] and [imageDescription] are passed on to [PosterImage].
 *
 * Accepts an external [modifier] that is applied before the card's own size, scale,
 * focus ring and click handling. The interactive state is observed through the card's
 * own [MutableInteractionSource] so the focus ring + scale animate on D-pad focus.
 *
 * [rank] draws a giant outlined number in the bottom-start corner, overlapping
 * the poster edge.
 */
@Composable
fun PosterCard(
    posterId: String,
    width: Dp,
    height: Dp,
    modifier: Modifier = Modifier,
    badge: String? = null,
    rank: Int? = null,
    onClick: (() -> Unit)? = null,
    cornerRadius: Dp = 8.dp,
    imageUrl: String? = null,
    imageDescription: String? = null,
) {
    // Our own interaction source so the focus state can be read; it is also
    // handed to clickable.
    val interaction = remember { MutableInteractionSource() }
    // Only clickable makes the card focusable, so without onClick it never gains the ring or the
    // scale.
    val isFocused by interaction.collectIsFocusedAsState()
    val scale by animateFloatAsState(
        targetValue = if (isFocused) 1.09f else 1f,
        animationSpec = tween(160),
        label = "poster_focus",
    )

    // size comes before graphicsLayer, so the 1.09 scale only affects drawing and does not grow
    // the layout or push neighbours. The border comes after it, so the ring scales with the
    // poster.
    val cardModifier = modifier
        .size(width, height)
        .graphicsLayer { scaleX = scale; scaleY = scale }
        .then(if (isFocused) Modifier.border(3.dp, White, RoundedCornerShape(cornerRadius)) else Modifier)
        .then(
            if (onClick != null) Modifier.clickable(
                interactionSource = interaction,
                indication = LocalIndication.current,
                onClick = onClick,
            ) else Modifier,
        )

    Box(modifier = cardModifier) {
        PosterImage(posterId, Modifier.size(width, height), cornerRadius, imageUrl = imageUrl, imageDescription = imageDescription)
        if (badge != null) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(6.dp)
                    .clip(RoundedCornerShape(3.dp))
                    .background(Red500)
                    .padding(horizontal = 6.dp, vertical = 3.dp),
            ) {
                Text(badge, color = White, fontSize = 9.sp, fontWeight = FontWeight.W800, fontFamily = Cairo)
            }
        }
        // This is drawn after the image and badge, so the numeral paints over them.
        if (rank != null) {
            // Outlined giant number bottom-start, overlapping the poster — painted
            // with the white text stroke (drawStyle = Stroke).
            RankNumeral(
                rank = rank,
                modifier = Modifier.align(Alignment.BottomStart).padding(start = 0.dp, bottom = 0.dp),
                height = height,
            )
        }
    }
}

@Composable
private fun RankNumeral(rank: Int, modifier: Modifier, height: Dp) {
    val measurer = rememberTextMeasurer()
    // The style colour is transparent, so only the white stroke passed to drawText shows. The size
    // follows the card: a 200 dp tall card gives a 130 sp numeral.
    val style = TextStyle(
        color = Color.Transparent,
        fontSize = (height.value * 0.65f).sp,
        fontWeight = FontWeight.W900,
        fontFamily = Anton,
        letterSpacing = (-4).sp,
    )
    // Horizontal shift of the numeral; it is drawn this far to the left.
    val inset = 10f
    // inset and bottomPad are raw pixels, not dp, so the overlap changes with screen density.
    val bottomPad = 14f
    Box(
        modifier = modifier.drawWithContent {
            drawContent()
            val layout = measurer.measure(rank.toString(), style)
            // The Box has no content or size of its own, so it can measure to zero height; y is
            // then about bottomPad minus the text height. For example, a 300 px tall layout gives
            // y = 0 - 300 + 14 = -286, so the numeral rises from the card's bottom edge and its
            // lowest 14 px hang below it.
            val y = size.height - layout.size.height + bottomPad
            // Move the draw origin left by `inset` and down so the digits
            // extend `bottomPad` below the box.
            translate(-inset, y) {
                drawText(layout, color = White, drawStyle = Stroke(width = 2.5f))
            }
        },
    ) {}
}
