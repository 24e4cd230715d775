/*
 * Shows a web banner at the bottom of the screen while AdsCenter state holds a socialUrl, sliding
 * it in from below with a round close button above it. A keyed effect waits
 * socialAutoDismissSeconds and then calls AdsCenter.dismissSocial, the same call the close button
 * makes. The banner slides out once socialUrl reads null again.
 */
package com.meldenor.app.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.meldenor.app.ads.AdsCenter
import com.meldenor.app.ui.theme.White
import kotlinx.coroutines.delay

@Composable
fun SocialAdHost() {
    val ads by AdsCenter.state.collectAsState()
    val socialUrl = ads.socialUrl

    // Keyed on the URL, so a new URL cancels the pending wait and restarts the countdown, and a
    // change to null cancels it without dismissing.
    LaunchedEffect(socialUrl) {
        if (socialUrl == null) return@LaunchedEffect
        // Seconds become milliseconds, for example 8 gives delay(8000); ads is the state read when
        // this effect launched.
        delay(ads.socialAutoDismissSeconds * 1000L)
        AdsCenter.dismissSocial()
    }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        AnimatedVisibility(
            visible = socialUrl != null,
            enter = slideInVertically { it },
            exit = slideOutVertically { it }
        ) {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start) {
                // round close button above the banner, start-aligned
                Box(
                    modifier = Modifier
                        .padding(start = 14.dp, bottom = 6.dp)
                        .size(30.dp)
                        .clip(CircleShape)
                        .background(Color(0xCC0A0A0B))
                        .clickable { AdsCenter.dismissSocial() },
                    contentAlignment = Alignment.Center
                ) { AppIcon("close", size = 15.dp, color = White, 2.2f) }

                socialUrl?.let {
                    // Banner height comes from socialHeight, read as dp.
                    AdWebView(it, Modifier.fillMaxWidth().height(ads.socialHeight.dp))
                }
            }
        }
    }
}
