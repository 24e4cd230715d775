/*
 * Draws a horizontally scrolling row of continue-watching cards from a ContentRow. Each card shows
 * the poster, with an optional progress bar laid over its bottom edge, a one-line title and an
 * optional time-left line. Tapping a card passes the item's id to onItemClick.
 */
package com.meldenor.app.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldenor.app.data.models.ContentRow
import com.meldenor.app.ui.components.PosterImage
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Dimens
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.White

/** Wide cards with the title, the time left and a progress bar; a tap reports the item's id. */
@Composable
fun ContinueWatchingRow(row: ContentRow, onItemClick: (String) -> Unit, modifier: Modifier = Modifier) {
    LazyRow(modifier = modifier, contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // The "continue-" prefix makes the keys for this row; two items with the same id in
        // row.items would give duplicate keys, which the lazy row rejects.
        items(row.items, key = { "continue-${it.id}" }) { item ->
            Column(Modifier.width(Dimens.PosterContinueW).clickable { onItemClick(item.id) }) {
                // The box is exactly the poster's size, so the bar aligned to BottomCenter sits on
                // the poster's lower edge.
                Box(Modifier.size(Dimens.PosterContinueW, Dimens.PosterContinueH)) {
                    PosterImage(item.posterId, Modifier.size(Dimens.PosterContinueW, Dimens.PosterContinueH), 6.dp, imageUrl = item.posterUrl, imageDescription = item.title)
                    // The bar shows only for a known progress, clamped to 0..1.
                    item.progress?.let { progress ->
                        Box(Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(3.dp).background(White.copy(alpha = 0.2f))) {
                            // The red fill covers the clamped share of the width; for example, 0.3
                            // fills 30%, and 1.4 is clamped to the full width.
                            Box(Modifier.fillMaxWidth(progress.coerceIn(0f, 1f)).height(3.dp).background(Red500))
                        }
                    }
                }
                Spacer(Modifier.height(6.dp))
                Text(item.title, color = White, fontSize = 12.sp, fontWeight = FontWeight.W700, fontFamily = Cairo, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The time-left line appears only when present, so cards in one row can differ in
                // height.
                item.timeRemaining?.let { Text(it, color = Ink200, fontSize = 10.sp, fontFamily = Cairo) }
            }
        }
    }
}
