/*
 * Renders an account screen's overview tab as a fixed Compose layout: a two-by-two grid of
 * quick-action tiles, a "continue watching" row of two poster cards with progress bars, and a
 * bordered card listing devices. OverviewTab passes literal Arabic labels and counts to
 * QuickAction and ContinueCard, which take all their content as parameters. Only the device rows
 * come from data, read from MockData.devices. No click handler is passed, so every tile's onClick
 * keeps its empty default.
 */
package com.meldenor.app.ui.screens.account

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.meldenor.app.data.mock.MockData
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.components.PosterImage
import com.meldenor.app.ui.components.PulseDot
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Green
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.Ink400
import com.meldenor.app.ui.theme.Ink50
import com.meldenor.app.ui.theme.Ink500
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.SpaceGrotesk
import com.meldenor.app.ui.theme.White

/**
 * Stacks the three sections in one Column separated by 20dp spacers. The caller's modifier is
 * applied first, and fillMaxWidth is chained after it.
 */
@Composable
fun OverviewTab(modifier: Modifier = Modifier) {
    Column(modifier = modifier.fillMaxWidth()) {
        // Quick actions
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Both tiles get weight(1f), so they split the row width equally whatever their text
            // length.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                QuickAction("bookmark", "قائمتي", "٨ مسلسلات", modifier = Modifier.weight(1f))
                QuickAction("download", "التنزيلات", "٣ حلقات · ١.٢ غ.ب", modifier = Modifier.weight(1f))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                QuickAction("history", "السجل", "١٢ مشاهدة الأسبوع", modifier = Modifier.weight(1f))
                // Only the notifications tile sets showBadge, so it alone gets the red dot drawn
                // by QuickAction.
                QuickAction("bell", "الإشعارات", "٤ جديدة", modifier = Modifier.weight(1f), showBadge = true)
            }
        }

        Spacer(Modifier.height(20.dp))

        // Continue watching
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Bottom) {
            // SpaceBetween pushes the heading and the "all" label to opposite ends, and Bottom
            // alignment lines up the two text sizes along their lower edges.
            Text("تابع من حيث توقفت", color = White, fontSize = 14.sp, fontWeight = FontWeight.W800, fontFamily = Cairo)
            Text("الكل", color = Ink100, fontSize = 11.sp, fontFamily = Cairo)
        }
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Progress is a fraction of the card width. For example, 0.67f fills about two thirds
            // of the red bar.
            ContinueCard("glory", "المجد", "ح٦", 0.67f, Modifier.weight(1f))
            ContinueCard("vincenzo", "فينتشنزو", "ح١٢", 0.34f, Modifier.weight(1f))
        }

        Spacer(Modifier.height(20.dp))

        // Active devices
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(Ink600)
                .border(1.dp, Ink400, RoundedCornerShape(12.dp))
                .padding(16.dp)
        ) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("الأجهزة النشطة", color = White, fontSize = 13.sp, fontWeight = FontWeight.W800, fontFamily = Cairo)
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(3.dp))
                        .background(Red500)
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                ) {
                    // This badge text is fixed and does not change with the number of device rows
                    // listed below.
                    Text("3/4", color = White, fontSize = 10.sp, fontWeight = FontWeight.W700, fontFamily = SpaceGrotesk)
                }
            }
            Spacer(Modifier.height(12.dp))
            // Builds one row per entry in MockData.devices, in list order. An empty list leaves
            // only the header and spacer.
            MockData.devices.forEach { device ->
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Shows the device's icon, tinted Ink50, centred in a 32dp rounded tile.
                    Box(
                        modifier = Modifier.size(32.dp).clip(RoundedCornerShape(8.dp)).background(Ink500),
                        contentAlignment = Alignment.Center
                    ) { AppIcon(device.icon, 16.dp, Ink50, 1.8f) }
                    Spacer(Modifier.width(12.dp))
                    // The weight lets the name and details take the remaining width, which pushes
                    // any pulse dot to the row's end.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(device.name, color = White, fontSize = 12.sp, fontWeight = FontWeight.W700, fontFamily = Cairo)
                        Text("${device.location} · ${device.time}", color = Ink200, fontSize = 10.sp, fontFamily = Cairo)
                    }
                    // Only devices whose current flag is true get the green pulse dot. Other rows
                    // leave that end empty.
                    if (device.current) PulseDot(size = 8.dp, color = Green)
                }
            }
        }
    }
}

/**
 * Draws a rounded, bordered tile with an icon above a label and subtitle, and an optional badge
 * dot.
 */
@Composable
internal fun QuickAction(icon: String, label: String, subtitle: String, modifier: Modifier, showBadge: Boolean = false, onClick: () -> Unit = {}) {
    // Clip comes before background and clickable, so the fill and click ripple stay inside the
    // rounded corners. Padding comes after clickable, so the padded area also responds to taps.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Ink600)
            .border(1.dp, Ink400, RoundedCornerShape(12.dp))
            .clickable { onClick() }
            .padding(14.dp)
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Box(modifier = Modifier.size(36.dp).clip(RoundedCornerShape(8.dp)).background(Color(0x1FE50914)), contentAlignment = Alignment.Center) {
                AppIcon(icon, 18.dp, Red500, 2f)
            }
            Column {
                Text(label, color = White, fontSize = 13.sp, fontWeight = FontWeight.W800, fontFamily = Cairo)
                Text(subtitle, color = Ink100, fontSize = 10.sp, fontFamily = Cairo)
            }
        }
        // The badge is declared after the Column, so it draws on top of it. It is aligned to the
        // top end corner inside the tile's 14dp padding.
        if (showBadge) {
            Box(modifier = Modifier.align(Alignment.TopEnd).size(8.dp).clip(CircleShape).background(Red500))
        }
    }
}

/**
 * Draws a poster card with a darkening scrim, a title line and a progress bar along its bottom
 * edge.
 */
@Composable
internal fun ContinueCard(poster: String, title: String, subtitle: String, progress: Float, modifier: Modifier, imageUrl: String? = null) {
    // Height follows from width: a 160dp-wide card is 160 / 1.6 = 100dp tall.
    Box(
        modifier = modifier
            .aspectRatio(1.6f)
            .clip(RoundedCornerShape(8.dp))
    ) {
        PosterImage(poster, Modifier.fillMaxSize(), 8.dp, false, imageUrl)
        // This semi-transparent black layer sits between the poster and the white text, which
        // keeps the title readable on bright images.
        Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.3f)))
        Row(
            modifier = Modifier.align(Alignment.BottomStart).padding(start = 10.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(title, color = White, fontSize = 11.sp, fontWeight = FontWeight.W800, fontFamily = Cairo)
            Text(" · $subtitle", color = White, fontSize = 11.sp, fontFamily = Cairo)
        }
        // Progress bar
        Box(modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(3.dp).background(White.copy(alpha = 0.2f))) {
            // The red fill takes progress as a fraction of the track's width. For example, 0.34f
            // on a 160dp card gives about 54dp of red over the faint white track.
            Box(modifier = Modifier.fillMaxWidth(progress).height(3.dp).background(Red500))
        }
    }
}
