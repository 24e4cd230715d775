/*
 * Shows a horizontal strip of ranked items, each pairing a large outlined rank number with a
 * clickable poster. Top10Row hands each RowItem to Top10Item and turns a tap on a card into a call
 * to onItemClick with that item's id. Top10Item draws the number in its own fixed-size box to the
 * left of the poster and lays an optional badge over the poster's top-left corner.
 */
package com.meldenor.app.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.meldenor.app.data.models.ContentRow
import com.meldenor.app.data.models.RowItem
import com.meldenor.app.ui.components.PosterImage
import com.meldenor.app.ui.theme.Anton
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.White

@Composable
fun Top10Row(row: ContentRow, onItemClick: (String) -> Unit, modifier: Modifier = Modifier) {
    // Negative spacing makes each card overlap the previous one by 4dp; the 32dp start padding
    // leaves room for the first rank number.
    LazyRow(modifier = modifier, contentPadding = PaddingValues(start = 32.dp, end = 16.dp), horizontalArrangement = Arrangement.spacedBy((-4).dp)) {
        // Keys come from item ids, so two items sharing an id in row.items would produce duplicate
        // keys, which LazyRow does not accept.
        items(row.items, key = { "top10-${it.id}" }) { Top10Item(it) { onItemClick(it.id) } }
    }
}

@Composable
internal fun Top10Item(item: RowItem, onClick: () -> Unit) {
    // The measurer is remembered across recompositions, while the style below is rebuilt on every
    // composition.
    val measurer = rememberTextMeasurer()
    val stroke = TextStyle(
        color = Color.Transparent, fontSize = 130.sp,
        fontWeight = FontWeight.W900, fontFamily = Anton, letterSpacing = (-10).sp
    )
    Row(modifier = Modifier.padding(end = 8.dp), verticalAlignment = Alignment.Bottom) {
        // Outlined rank number drawn behind the poster
        Box(Modifier.size(70.dp, 160.dp).drawWithContent {
            drawContent()
            // The rank text is measured again on every draw pass.
            val layout = measurer.measure(item.rank.toString(), stroke)
            // Offsets are in pixels: the text's bottom edge is aligned to the box bottom and then
            // moved 14px lower. For example, a 420px box and 200px text give y = 420 - 200 + 14 =
            // 234.
            drawText(layout, color = Color.White.copy(alpha = 0.6f),
                topLeft = Offset(-10f, size.height - layout.size.height + 14f),
                drawStyle = Stroke(width = 2.5f))
        }) {}
        // Only the poster box responds to taps, not the rank number.
        Box(modifier = Modifier.size(110.dp, 160.dp).clickable(onClick = onClick)) {
            PosterImage(item.posterId, Modifier.size(110.dp, 160.dp), 6.dp, imageUrl = item.posterUrl, imageDescription = item.title)
            // A null badge draws no overlay.
            item.badge?.let { badge ->
                val isExclusive = badge == "حصري"
                // The one badge text matched above gets a red background with white text; any
                // other badge gets a white background with black text.
                Box(Modifier.align(Alignment.TopStart).padding(6.dp).clip(RoundedCornerShape(2.dp))
                    .background(if (isExclusive) Red500 else White).padding(horizontal = 5.dp, vertical = 2.dp)) {
                    Text(badge, color = if (isExclusive) White else Color(0xFF000000),
                        fontSize = 8.sp, fontWeight = FontWeight.W800, fontFamily = Cairo)
                }
            }
        }
    }
}
