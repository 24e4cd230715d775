/*
 * Renders the downloads tab of the account screen: a storage card with a usage bar, followed by
 * one row per entry in MockData.downloads. All content comes from MockData and fixed literals,
 * with no state of its own. Each row shows a poster, text details and a round button whose colours
 * and icon depend on the item's done flag. An unfinished item also gets a thin progress bar driven
 * by its progress value.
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldenor.app.data.mock.MockData
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.components.PosterImage
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink400
import com.meldenor.app.ui.theme.Ink500
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Red300
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.SpaceGrotesk
import com.meldenor.app.ui.theme.White

/**
 * The caller's modifier is applied only to the outer column, so padding or size passed in affects
 * the whole tab while every inner element builds its own fresh modifier.
 */
@Composable
fun DownloadsTab(modifier: Modifier = Modifier) {
    Column(modifier = modifier.fillMaxWidth()) {

        // Clip comes before background so the fill is cut to the rounded shape, the border reuses
        // the same 12dp shape, and padding comes last so the content is inset inside the border.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(Ink600)
                .border(1.dp, Ink400, RoundedCornerShape(12.dp))
                .padding(14.dp)
        ) {
            // SpaceBetween places the label at the start edge and the figures at the end edge, and
            // Bottom aligns both groups on their lower edges.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom
            ) {
                Text("التخزين المستخدم", color = White, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = Cairo)
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Bottom) {
                    // The used and total figures are fixed text, split into two Texts so the used
                    // amount is bold white and the total dimmer; nothing ties them to the bar
                    // below.
                    Text("1.2", color = White, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = SpaceGrotesk)
                    Text(" / 8 GB", color = Ink100, fontSize = 12.sp, fontFamily = SpaceGrotesk)
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(6.dp)
                    .clip(RoundedCornerShape(3.dp))
                    .background(Ink400),
                contentAlignment = Alignment.TopStart
            ) {
                // The fill width is a fixed 0.15f, which matches the shown 1.2 of 8 GB (1.2 / 8 =
                // 0.15), so editing the figures means updating this fraction by hand; the track's
                // clip rounds the fill's leading end.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(0.15f)
                        .height(6.dp)
                        .background(Brush.horizontalGradient(listOf(Red500, Red300)))
                )
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // spacedBy adds 12dp only between rows, not before the first or after the last; an empty
        // list leaves just the storage card.
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            MockData.downloads.forEach { item ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    PosterImage(
                        posterId = item.posterId,
                        modifier = Modifier.size(66.dp, 92.dp),
                        cornerRadius = 6.dp
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    // Weight 1f gives the text column all width left after the poster, the spacers
                    // and the 36dp button, so long titles take that space instead of pushing the
                    // button off the row.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(item.title, color = White, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold, fontFamily = Cairo)
                        Text(item.episode, color = Ink100, fontSize = 11.sp, fontFamily = Cairo)
                        Spacer(modifier = Modifier.height(4.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(2.dp))
                                    .background(White)
                                    .padding(horizontal = 4.dp, vertical = 1.dp)
                            ) {
                                // The quality badge uses black text on a white chip so it stands
                                // out from the dark row.
                                Text(item.quality, color = Color(0xFF000000), fontSize = 9.sp, fontWeight = FontWeight.ExtraBold, fontFamily = SpaceGrotesk)
                            }
                            Spacer(modifier = Modifier.width(6.dp))
                            Text(item.size, color = Ink100, fontSize = 10.sp, fontFamily = SpaceGrotesk)
                        }
                        // Only unfinished items get a progress bar; finished items end after the
                        // quality and size line.
                        if (!item.done) {
                            Spacer(modifier = Modifier.height(6.dp))
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(3.dp)
                                    .clip(RoundedCornerShape(2.dp))
                                    .background(Ink400)
                            ) {
                                // Progress is used as a fraction of the track width, so a value of
                                // 0.4 fills 40% of it.
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth(item.progress)
                                        .height(3.dp)
                                        .background(Red500)
                                )
                            }
                        }
                    }
                    Spacer(modifier = Modifier.width(8.dp))
                    // The button's background and border switch together on done: neutral ink
                    // tones when finished, red-tinted when not.
                    Box(
                        modifier = Modifier
                            .size(36.dp)
                            .clip(CircleShape)
                            .background(if (item.done) Ink500 else Color(0x26E50914))
                            .border(1.dp, if (item.done) Ink400 else Red500, CircleShape)
                            .clickable { },
                        contentAlignment = Alignment.Center
                    ) {
                        // A finished item shows a play icon; an unfinished one shows a small red
                        // rounded square instead.
                        if (item.done) {
                            AppIcon("play", 14.dp, White)
                        } else {
                            Box(modifier = Modifier.size(10.dp).background(Red500, RoundedCornerShape(2.dp)))
                        }
                    }
                }
            }
        }
    }
}
