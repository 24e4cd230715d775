/*
 * Renders watchlist items as a vertical list of rows, each pairing a poster with the item's title
 * and subtitle, a play chip and a trash button. The caller owns the list: a tap on the trash
 * button only reports the item's seriesId through onRemove, so the row disappears only when the
 * caller passes a list without it. An empty list shows a single message instead of the column.
 */
package com.meldenor.app.ui.screens.account

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.meldenor.app.data.api.dto.WatchlistItemDto
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.components.PosterImage
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.Ink500
import com.meldenor.app.ui.theme.White

@Composable
fun WatchlistTab(
    items: List<WatchlistItemDto>,
    onRemove: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The early return keeps the message and the column from both appearing, and the caller's
    // modifier goes to whichever one is shown.
    if (items.isEmpty()) {
        Text("قائمتك فارغة. أضف مسلسلات لمشاهدتها لاحقاً.", modifier = modifier.padding(16.dp), color = Ink100, fontSize = 13.sp, fontFamily = Cairo)
        return
    }
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // forEach emits rows without keys, so Compose matches rows by position when the list
        // changes.
        items.forEach { s ->
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // The first argument is built from seriesId, for example seriesId 42 gives
                // "synthetic_42".
                PosterImage(
                    "synthetic_${s.seriesId}",
                    Modifier.size(width = 66.dp, height = 92.dp),
                    6.dp,
                    false,
                    s.posterUrl,
                    s.title,
                )
                Spacer(Modifier.width(12.dp))
                // weight(1f) gives this column the width left after the fixed 66dp poster, 12dp
                // spacer and trash box, so long titles wrap instead of pushing the trash button
                // off the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(s.title, color = White, fontSize = 13.sp, fontWeight = FontWeight.W800, fontFamily = Cairo)
                    Text(s.sub, color = Ink100, fontSize = 11.sp, fontFamily = Cairo)
                    Spacer(Modifier.size(6.dp))
                    // clip comes before background, so the fill follows the 4dp rounded corners.
                    Row(
                        modifier = Modifier.clip(RoundedCornerShape(4.dp)).background(Ink500).clickable { }.padding(horizontal = 10.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        AppIcon("play", 10.dp, White)
                        Spacer(Modifier.width(4.dp))
                        Text("تشغيل", color = White, fontSize = 10.sp, fontWeight = FontWeight.W700, fontFamily = Cairo)
                    }
                }
                // clickable precedes padding, so the 8dp padding around the 16dp icon is part of
                // the tap target, making it 32dp square.
                Box(modifier = Modifier.clickable { onRemove(s.seriesId) }.padding(8.dp), contentAlignment = Alignment.TopStart) {
                    AppIcon("trash", 16.dp, Ink200, 1.8f)
                }
            }
        }
    }
}
