/*
 * Building blocks for a sign-in screen: a white full-width button with a multicolour G drawn on a
 * Canvas beside its label, a horizontal rule split by a short word, and a modal dialog that warns
 * the account is signed in on other devices. All three take their colours and the Cairo font from
 * the app theme and keep no state of their own. Taps are passed straight to the caller's
 * callbacks. The dialog stays on screen only while the caller keeps composing it, so the caller
 * must stop calling it after onContinue or onDismiss.
 */
package com.meldenor.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink400
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.White

/* ══════════════════════════════════════════════════
   زر Google — شعار ملوّن مرسوم متجهياً بجانب النص.
   ══════════════════════════════════════════════════ */
@Composable
fun GoogleButton(
    text: String,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // When enabled is false the row looks the same but ignores taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(White)
            .clickable(enabled = enabled, onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        // The mark is fixed at 20.dp and sits left of the label, 10.dp apart, with the whole group
        // centred in the row.
        GoogleMark(20.dp)
        Spacer(Modifier.width(10.dp))
        // A fixed near-black is used because the button background is always White, whatever the
        // theme.
        Text(text, color = Color(0xFF1F1F1F), fontSize = 14.sp,
            fontWeight = FontWeight.W800, fontFamily = Cairo)
    }
}

/** شعار Google الملوّن (حرف G بألوانه) مرسوم بالأقواس. */
@Composable
fun GoogleMark(size: Dp = 20.dp) {
    val blue = Color(0xFF4285F4)
    val red = Color(0xFFEA4335)
    val yellow = Color(0xFFFBBC05)
    val green = Color(0xFF34A853)
    // this.size below is the Canvas pixel size, which differs from the size parameter given in dp.
    Canvas(Modifier.size(size)) {
        val w = this.size.width
        val h = this.size.height
        // Every arc shares one box inset 8% from each edge and a stroke 22% of the width. At 20.dp
        // that is a 16.8.dp box starting 1.6.dp in, with a stroke about 4.4.dp thick.
        fun arc(color: Color, start: Float, sweep: Float) {
            drawArc(
                color = color,
                startAngle = start,
                sweepAngle = sweep,
                useCenter = false,
                topLeft = Offset(w * 0.08f, h * 0.08f),
                size = Size(w * 0.84f, h * 0.84f),
                style = Stroke(width = w * 0.22f)
            )
        }
        // أربعة أقواس تكوّن حرف G
        arc(blue, -20f, 70f)
        // Angles run clockwise from three o'clock. Blue spans -20° to 50°, green 50° to 120°,
        // yellow 130° to 215° and red 215° to 300°. That leaves the 300° to 340° stretch at the
        // upper right open as the G's mouth.
        arc(green, 50f, 70f)
        arc(yellow, 130f, 85f)
        // The rect is drawn last, so it paints over any arc pixels it overlaps.
        arc(red, 215f, 85f)
        // الذراع الأفقية لحرف G
        drawRect(
            color = blue,
            topLeft = Offset(w * 0.5f, h * 0.42f),
            size = Size(w * 0.42f, h * 0.16f)
        )
    }
}

/* ══════════════════════════════════════════════════
   فاصل «أو»
   ══════════════════════════════════════════════════ */
@Composable
fun OrDivider(text: String = "أو") {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Both rules take weight 1f, so they split the width left after the text equally and keep
        // the word centred.
        Box(Modifier.weight(1f).height(1.dp).background(Ink400))
        // The spaces around the text keep the word from touching the rules.
        Text("  $text  ", color = Ink100, fontSize = 12.sp, fontFamily = Cairo)
        Box(Modifier.weight(1f).height(1.dp).background(Ink400))
    }
}

/* ══════════════════════════════════════════════════
   حوار «حسابك مسجّل على أجهزة أخرى»
   يعرض الرسالة مع زرّي المتابعة هنا والإلغاء.
   ══════════════════════════════════════════════════ */
@Composable
fun DeviceLimitDialog(
    message: String,
    onContinue: () -> Unit,
    onDismiss: () -> Unit
) {
    // Back press and taps outside the card call onDismiss, the same as the cancel button.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(Ink600)
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // ── أيقونة أجهزة دائرية ──
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(Red500.copy(alpha = 0.15f))
                    .border(1.5.dp, Red500.copy(alpha = 0.5f),
                        CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // The icon sits in a 64.dp circle filled with Red500 at 15% alpha and ringed with
                // Red500 at 50% alpha.
                AppIcon("devices", 30.dp, Red500, 2.2f)
            }

            Spacer(Modifier.height(16.dp))

            Text("حسابك مسجّل على أجهزة أخرى",
                color = White, fontSize = 19.sp,
                fontWeight = FontWeight.W900, fontFamily = Cairo,
                textAlign = TextAlign.Center)

            Spacer(Modifier.height(8.dp))

            // The caller's message is shown as given, centred, with a 22.sp line height for
            // multi-line text.
            Text(message, color = Ink100, fontSize = 13.sp,
                fontFamily = Cairo, lineHeight = 22.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(horizontal = 4.dp))

            Spacer(Modifier.height(20.dp))

            // ── زر «تسجيل الخروج منها والمتابعة هنا»
            Box(
                Modifier.fillMaxWidth().height(48.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(Red500)
                    .clickable { onContinue() },
                contentAlignment = Alignment.Center
            ) {
                Text("تسجيل الخروج منها والمتابعة هنا", color = White,
                    fontSize = 14.sp, fontWeight = FontWeight.W800,
                    fontFamily = Cairo)
            }

            Spacer(Modifier.height(8.dp))

            // ── زر «إلغاء»
            Box(
                Modifier.fillMaxWidth().height(44.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .clickable { onDismiss() },
                contentAlignment = Alignment.Center
            ) {
                Text("إلغاء", color = Ink100, fontSize = 13.sp,
                    fontWeight = FontWeight.W700, fontFamily = Cairo)
            }
        }
    }
}
