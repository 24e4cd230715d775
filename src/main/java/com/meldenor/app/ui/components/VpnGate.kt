/*
 * Draws a full-size blocking overlay only while VpnGuard.blocking is true, and draws nothing
 * otherwise. While it is shown, it calls VpnGuard.recheck() on a timer and offers a button that
 * calls it at once. When either check clears the flag, the next recomposition returns early, which
 * removes the overlay and cancels the polling loop. The retry label state lives only as long as
 * the overlay stays in composition.
 */
package com.meldenor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.meldenor.app.ads.VpnGuard
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Ink800
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.White

import kotlinx.coroutines.delay

/**
 * VPN GATE — hard lock-out. يغطي كل التطبيق حين يكشف [VpnGuard] نفقاً.
 *
 * يسمح بإعادة الفحص — فمن أغلق الـVPN فعلاً، عاد عليه المحتوى.
 */
@Composable
fun VpnGate() {
    // collectAsState makes this composable recompose whenever the guard's blocking value changes,
    // so the early return below is evaluated again each time.
    val blocking by VpnGuard.blocking.collectAsState()
    // Returning before remember and LaunchedEffect makes both leave composition once blocking
    // turns false. The loop is cancelled and retried is discarded, so a later block starts again
    // with the first button label.
    if (!blocking) return

    // Set only by the button, and never reset while the overlay remains composed.
    var retried by remember { mutableStateOf(false) }

    // إعادة الفحص كل ثانيتين —
    // فمن أغلق الـVPN يعود عليه التطبيق من تلقاء نفسه.
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so recompositions do not restart it. The first automatic
        // check runs after a 2000 ms wait, not immediately, and the loop ends only by cancellation
        // at the delay.
        while (true) {
            delay(2000)
            VpnGuard.recheck()
        }
    }

    // indication = null keeps the swallowed taps from showing a ripple. The Ink800 background
    // hides whatever lies beneath within the parent's bounds.
    Box(
        Modifier
            .fillMaxSize()
            .background(Ink800)
            // ابتلاع كل لمسة — لا شيء خلفه يُلمس.
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {},
        contentAlignment = Alignment.Center,
    ) {
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 36.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                Modifier
                    .size(78.dp)
                    .clip(CircleShape)
                    .background(Ink600),
                contentAlignment = Alignment.Center,
            ) {
                AppIcon(name = "shield", size = 36.dp, color = Red500)
            }
            Spacer(Modifier.height(22.dp))
            Text(
                "أغلق الـVPN للمتابعة",
                color = White, fontSize = 21.sp, fontFamily = Cairo, fontWeight = FontWeight.W900,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(10.dp))
            Text(
                VpnGuard.message,
                color = Ink100, fontSize = 14.sp, fontFamily = Cairo,
                textAlign = TextAlign.Center, lineHeight = 24.sp,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "المشاهدة مجانية، والإعلانات هي ما يدفع ثمنها — ولا تصل خلف الـVPN.",
                color = Ink100.copy(alpha = 0.7f), fontSize = 12.sp, fontFamily = Cairo,
                textAlign = TextAlign.Center, lineHeight = 21.sp,
            )
            Spacer(Modifier.height(26.dp))
            // retried is set before recheck so that a check that fails already shows the second
            // label. If the check clears blocking, the whole gate disappears instead.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(Red500)
                    .clickable { retried = true; VpnGuard.recheck() },
                contentAlignment = Alignment.Center,
            ) {
                // Once the button has been tapped, this shows the "still open" text even while
                // automatic checks continue in the background.
                Text(
                    if (retried) "ما زال مفتوحاً — أغلقه ثم جرّب" else "أغلقته، تابع",
                    color = White, fontSize = 15.sp, fontFamily = Cairo, fontWeight = FontWeight.W800,
                )
            }
        }
    }
}
