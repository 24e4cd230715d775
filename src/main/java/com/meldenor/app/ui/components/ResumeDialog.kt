/*
 * Shows a modal dialog that offers to continue from a saved position or start over, with a
 * progress bar and a text summary built from the two second counts. On first composition the
 * resume button is given focus through a shared FocusRequester. Each button collects its own focus
 * state and restyles itself when focused. The clock helper formats the seconds used in the
 * summary.
 */
package com.meldenor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink400
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Ink800
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.SpaceGrotesk
import com.meldenor.app.ui.theme.White

// Asks whether to continue from the saved position or start over.
@Composable
fun ResumeDialog(
    title: String,
    positionSeconds: Int,
    durationSeconds: Int,
    onResume: () -> Unit,
    onRestart: () -> Unit,
    onDismiss: () -> Unit,
) {
    val resumeFocus = remember { FocusRequester() }
    // LaunchedEffect(Unit) runs once when the dialog enters composition. runCatching swallows the
    // exception that requestFocus throws if the requester is not yet attached to the button's
    // focusRequester modifier.
    LaunchedEffect(Unit) { runCatching { resumeFocus.requestFocus() } }

    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(Ink800)
                .border(1.dp, Ink600, RoundedCornerShape(20.dp))
                .padding(22.dp),
        ) {
            Text("تابع من حيث توقفت؟", color = White, fontSize = 19.sp, fontFamily = Cairo, fontWeight = FontWeight.W900)
            Spacer(Modifier.height(8.dp))
            Text(title, color = Ink100, fontSize = 14.sp, fontFamily = Cairo, maxLines = 2)
            Spacer(Modifier.height(14.dp))
            // The bar appears only for a positive duration, which also prevents a division by
            // zero. The fraction is clamped, so a position past the end fills the bar and a
            // negative one empties it; for example, 90 of 300 seconds gives 0.3.
            if (durationSeconds > 0) {
                val fraction = (positionSeconds.toFloat() / durationSeconds).coerceIn(0f, 1f)
                Box(
                    Modifier.fillMaxWidth().height(5.dp).clip(RoundedCornerShape(100)).background(Ink600)
                ) {
                    // The red fill sits inside the grey track and takes the given fraction of the
                    // track's width, starting at the leading edge.
                    Box(
                        Modifier.fillMaxWidth(fraction).height(5.dp).clip(RoundedCornerShape(100)).background(Red500)
                    )
                }
                Spacer(Modifier.height(8.dp))
            }
            val infoText = buildString {
                append("توقفت عند ")
                append(clock(positionSeconds))
                if (durationSeconds > 0) {
                    append(" من ")
                    append(clock(durationSeconds))
                    // Remaining time is clamped at zero and shown only when it exceeds a minute.
                    // Integer division truncates it, so 150 seconds left shows as 2 minutes.
                    val remaining = (durationSeconds - positionSeconds).coerceAtLeast(0)
                    if (remaining > 60) {
                        append(" · بقي ")
                        append(remaining / 60)
                        append(" دقيقة")
                    }
                }
            }
            Text(infoText, color = Ink400, fontSize = 12.sp, fontFamily = SpaceGrotesk)
            Spacer(Modifier.height(20.dp))

            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // This is the requester that the effect above focuses. Both buttons use weight 1f,
                // so they split the row evenly.
                DialogButton("متابعة", primary = true, modifier = Modifier.weight(1f).focusRequester(resumeFocus), onResume)
                DialogButton("من البداية", primary = false, modifier = Modifier.weight(1f), onRestart)
            }
        }
    }
}

@Composable
private fun DialogButton(text: String, primary: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The same source is passed to clickable, so focus changes from keyboard or remote navigation
    // drive the colours. Because indication is null, this focus styling is the only visual
    // feedback.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    Box(
        modifier = modifier
            .height(46.dp)
            .clip(RoundedCornerShape(11.dp))
            .background(if (focused) White else if (primary) Red500 else Ink600)
            .border(
                if (focused) 2.dp else 1.dp,
                if (focused) White else if (primary) Color.Transparent else Ink400,
                RoundedCornerShape(11.dp),
            )
            .clickable(interactionSource = interaction, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The label switches to dark text so it stays readable on the white focused background.
        Text(text, color = if (focused) Ink800 else White, fontSize = 15.sp, fontFamily = Cairo, fontWeight = FontWeight.W800)
    }
}

/**
 * Negative input is clamped to zero, and the hour field appears only from 3600 seconds up. For
 * example, 3725 gives 1:02:05 and 65 gives 1:05.
 */
internal fun clock(seconds: Int): String {
    val s = seconds.coerceAtLeast(0)
    val h = s / 3600
    val m = (s % 3600) / 60
    val ss = s % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, ss) else "%d:%02d".format(m, ss)
}
