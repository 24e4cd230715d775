/*
 * Overlays the pending interstitial on the whole app while one is set. A web page fills the
 * screen, and a corner chip counts down before it lets the user skip. The countdown is keyed to
 * the ad, so each new ad starts again from its own seconds. Once skipping is allowed, a tap on the
 * chip goes to Interstitial.skip.
 */
package com.meldenor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldenor.app.ads.Interstitial
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Ink900
import com.meldenor.app.ui.theme.White
import kotlinx.coroutines.delay

/**
 * Shows [Interstitial.pending] over the whole app: the ad page with a countdown, then a Skip button
 * that runs the gated action.
 */
@Composable
fun InterstitialHost() {
    val pending by Interstitial.pending.collectAsState()
    // When nothing is pending, the host composes nothing at all.
    val ad = pending ?: return
    // remember(ad) resets the counter whenever a different ad arrives, instead of carrying over
    // the previous ad's remaining time.
    var left by remember(ad) { mutableIntStateOf(ad.seconds) }
    // Ticks about once a second until the counter reaches zero. An ad with 3 seconds shows 3, 2, 1
    // and then enables skip; an ad with 0 seconds can be skipped at once.
    LaunchedEffect(ad) {
        while (left > 0) { delay(1_000); left-- }
    }
    Box(Modifier.fillMaxSize().background(Ink900).clickable(enabled = false) {}) {
        AdWebView(ad.url, Modifier.fillMaxSize())
        Box(
            Modifier.align(Alignment.TopEnd).statusBarsPadding().padding(14.dp)
                .clip(RoundedCornerShape(16.dp)).background(Ink600)
                .clickable(enabled = left == 0) { Interstitial.skip() }
                .padding(horizontal = 14.dp, vertical = 6.dp),
        ) {
            // The chip shows the seconds left, then switches to the skip label once the tap is
            // enabled.
            Text(if (left > 0) "$left" else "تخطي", color = White, fontSize = 13.sp, fontFamily = Cairo)
        }
    }
}
