/*
 * Renders a watch history as nested composables: given a list of history groups, it shows one
 * placeholder message when the list is empty, otherwise a date header per group followed by a row
 * per item. Each row puts a poster with a thin progress bar beside the series title and an
 * episode-and-time line, and adds a watched marker for completed items. Data flows one way from
 * the DTO lists into the layout, and no state is held.
 */
package com.meldenor.app.ui.screens.account

import androidx.compose.foundation.background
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldenor.app.data.api.dto.HistoryGroupDto
import com.meldenor.app.data.api.dto.HistoryItemDto
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.components.PosterImage
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Green
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.White
import java.util.Locale

@Composable
fun HistoryTab(groups: List<HistoryGroupDto>, modifier: Modifier = Modifier) {
    // An empty list returns early, so only the message is drawn and the caller's modifier is
    // applied to that Text instead of the Column.
    if (groups.isEmpty()) {
        Text("لا توجد مشاهدات بعد.", color = Ink100, fontFamily = Cairo, fontSize = 13.sp, modifier = modifier.padding(16.dp))
        return
    }
    Column(modifier.fillMaxWidth()) {
        // Headers are uppercased with Locale.ROOT so the result does not vary with the device
        // locale.
        groups.forEach { g ->
            Text(g.date.uppercase(Locale.ROOT), color = Ink200, fontFamily = Cairo, fontSize = 11.sp,
                 fontWeight = FontWeight.ExtraBold, letterSpacing = 2.sp,
                 modifier = Modifier.padding(top = 16.dp, bottom = 10.dp))
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                g.items.forEach { it: HistoryItemDto ->
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.size(84.dp, 48.dp)) {
                            // The image URL falls back to thumbnailUrl when posterUrl is null, and
                            // the first argument is built from seriesId with a fixed prefix.
                            PosterImage("synthetic_${it.seriesId}", Modifier.size(84.dp, 48.dp),
                                4.dp, false, it.posterUrl ?: it.thumbnailUrl, it.seriesTitle)
                            // Progress bar along the bottom edge of the poster
                            Box(Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(2.dp).background(White.copy(alpha = 0.2f))) {
                                // The fill width is the progress fraction of the track, so 0.5
                                // covers 42dp of the 84dp poster; at 1 or more it turns green,
                                // otherwise red.
                                Box(Modifier.fillMaxWidth(it.progress).height(2.dp)
                                    .background(if (it.progress >= 1f) Green else Red500))
                            }
                        }
                        Spacer(Modifier.width(10.dp))
                        // Weight 1 gives the text the remaining width, which pushes the watched
                        // marker to the row's end.
                        Column(Modifier.weight(1f)) {
                            Text(it.seriesTitle, color = White, fontFamily = Cairo, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                            Text("${it.episodeLabel} · ${it.time}", color = Ink100, fontFamily = Cairo, fontSize = 10.sp)
                        }
                        // The marker follows the completed flag, not progress, so the green bar
                        // and this marker are decided separately.
                        if (it.completed) Row(verticalAlignment = Alignment.CenterVertically) {
                            AppIcon("check", 10.dp, Green, 2.5f); Spacer(Modifier.width(3.dp))
                            Text("شوهد", color = Green, fontFamily = Cairo, fontSize = 9.sp)
                        }
                    }
                }
            }
        }
    }
}
