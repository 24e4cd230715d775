/*
 * Draws a full-screen profile picker: a header row with the logo, a centered title block, a
 * two-column grid with one tile per entry in MockData.profiles, and a dashed add-profile button
 * below it. ProfilesScreen lays out the page and hands each Profile to ProfileTile, which paints a
 * colored square, the avatar text, an optional KIDS badge and the name. Every tile calls the same
 * onProfilePicked callback, which takes no arguments, so the caller learns that a profile was
 * chosen but not which one.
 */
package com.meldenor.app.ui.screens.profiles

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldenor.app.data.mock.MockData
import com.meldenor.app.data.models.Profile
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.components.Logo
import com.meldenor.app.ui.components.StatusBarSpacer
import com.meldenor.app.ui.theme.Anton
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink300
import com.meldenor.app.ui.theme.Ink800
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.White

@Composable
fun ProfilesScreen(onProfilePicked: () -> Unit) {
    // The dark Ink800 background covers the whole screen, and StatusBarSpacer keeps the header row
    // below the system status bar.
    Column(Modifier.fillMaxSize().background(Ink800)) {
        StatusBarSpacer()
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Logo(size = 18.dp)
            Text("تعديل", color = Ink100, fontSize = 12.sp, fontWeight = FontWeight.W700, fontFamily = Cairo)
        }
        // The two weight(1f) spacers at the top and bottom take up all free height in equal
        // shares, which centers the title, grid and add button vertically; because those spacers
        // absorb the leftover space, Arrangement.Center has nothing left to distribute.
        Column(
            Modifier.fillMaxSize().padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.Center,
        ) {
            Spacer(Modifier.weight(1f))
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("WHO'S WATCHING", color = Red500, fontSize = 12.sp, fontFamily = Anton, letterSpacing = 5.sp)
                Spacer(Modifier.size(10.dp))
                Text("من الذي يشاهد الآن؟", color = White, fontSize = 30.sp, fontWeight = FontWeight.W900, fontFamily = Cairo, letterSpacing = (-1.2).sp)
            }
            Spacer(Modifier.size(40.dp))
            // Two fixed columns share the width minus the 16dp gap, and each tile fills its cell
            // and centers its 110dp square inside it.
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Each tile receives the shared callback itself, not one bound to p, so a tap
                // reports nothing about which profile was tapped.
                items(MockData.profiles, contentType = { null }) { p -> ProfileTile(p, onClick = onProfilePicked) }
            }
            Spacer(Modifier.size(24.dp))
            Box(Modifier.fillMaxWidth().clickable { }, contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Box(
                        Modifier.size(60.dp).drawBehind {
                            // drawBehind paints the dashed outline behind the plus icon. The
                            // corner radius and stroke width are converted from dp, but the dash
                            // lengths 8 and 6 are raw pixels, so the dashes look finer on denser
                            // screens.
                            drawRoundRect(
                                color = Ink300,
                                cornerRadius = CornerRadius(12.dp.toPx()),
                                style = Stroke(width = 1.5.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(8f, 6f))),
                            )
                        },
                        contentAlignment = Alignment.Center,
                    ) { AppIcon("plus", size = 24.dp, color = Ink100, strokeWidth = 2f) }
                    Spacer(Modifier.size(8.dp))
                    Text("إضافة ملف", color = Ink100, fontSize = 12.sp, fontFamily = Cairo)
                }
            }
            Spacer(Modifier.weight(1f))
        }
    }
}

@Composable
private fun ProfileTile(p: Profile, onClick: () -> Unit) {
    // The clickable modifier covers the whole column, so a tap on the name under the square also
    // triggers onClick.
    Column(
        Modifier.fillMaxWidth().clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // shadow comes before clip, so the shadow, with both its ambient and spot colors tinted
        // with the profile color, is drawn outside the rounded shape rather than clipped away. The
        // gradient runs from the full color to the same color at 55% alpha.
        Box(
            Modifier
                .size(110.dp)
                .shadow(12.dp, RoundedCornerShape(18.dp), ambientColor = Color(p.color), spotColor = Color(p.color))
                .clip(RoundedCornerShape(18.dp))
                .background(
                    Brush.linearGradient(listOf(Color(p.color), Color(p.color).copy(alpha = 0.55f))),
                ),
            contentAlignment = Alignment.Center,
        ) {
            // This overlay is drawn first, so it sits under the avatar text. Its center and radius
            // are in pixels, not dp, so how much of the 110dp square the white highlight near the
            // top-left covers changes with screen density.
            Box(
                Modifier.fillMaxSize().background(
                    Brush.radialGradient(
                        colors = listOf(Color.White.copy(alpha = 0.2f), Color.Transparent),
                        center = Offset(50f, 30f),
                        radius = 180f,
                    )
                )
            )
            Text(p.avatar, color = White, fontSize = 48.sp, fontWeight = FontWeight.W900, fontFamily = Cairo)
            // Box children draw in order, so the badge is drawn last, on top of the avatar, in the
            // top-end corner.
            if (p.kid) {
                // The first padding insets the badge 6dp from the corner before the clip, and the
                // second padding spaces the text inside the dark rounded background.
                Box(
                    Modifier.align(Alignment.TopEnd).padding(6.dp)
                        .clip(RoundedCornerShape(3.dp))
                        .background(Color.Black.copy(alpha = 0.6f))
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                ) { Text("KIDS", color = White, fontSize = 9.sp, fontWeight = FontWeight.W800, fontFamily = Cairo) }
            }
        }
        Spacer(Modifier.size(10.dp))
        Text(p.name, color = White, fontSize = 14.sp, fontWeight = FontWeight.W700, fontFamily = Cairo)
    }
}
