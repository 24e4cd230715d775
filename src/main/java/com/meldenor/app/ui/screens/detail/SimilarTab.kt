/*
 * Shows a list of RowItemDto entries as a three-column grid of poster tiles, or a placeholder
 * message when the list is empty. Items are cut into rows of three. Each tile stacks a PosterImage
 * with its title drawn over it, and a tap passes the item's seriesId to onItemClick.
 */
package com.meldenor.app.ui.screens.detail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.meldenor.app.data.api.dto.RowItemDto
import com.meldenor.app.ui.components.PosterImage
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.White

/* --------------------------------- Similar --------------------------------- */

@Composable
fun SimilarTab(items: List<RowItemDto>, onItemClick: (Int) -> Unit, modifier: Modifier = Modifier) {
    // An empty list renders only the message, padded with the caller's modifier, and returns early
    // so no grid is laid out.
    if (items.isEmpty()) {
        Text(
            "لا توجد اقتراحات متاحة حالياً.",
            color = Ink100,
            fontFamily = Cairo,
            fontSize = 13.sp,
            modifier = modifier.padding(16.dp),
        )
        return
    }
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // chunked(3) yields full rows of three and a shorter last row, so seven items give rows of
        // 3, 3 and 1.
        items.chunked(3).forEach { rowItems ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                rowItems.forEach { dto ->
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(2f / 3f)
                            .clickable { onItemClick(dto.seriesId) },
                    ) {
                        // The posterId is built from seriesId, and showTitle is off because the
                        // Text below draws the title instead.
                        PosterImage(
                            posterId = "synthetic_${dto.seriesId}",
                            modifier = Modifier.fillMaxSize(),
                            cornerRadius = 6.dp,
                            showTitle = false,
                            imageUrl = dto.posterUrl,
                            imageDescription = dto.title,
                        )
                        // Declared after the image inside the Box, so it is drawn on top of the
                        // poster at the bottom-start corner.
                        Text(
                            dto.title,
                            color = White,
                            fontFamily = Cairo,
                            fontWeight = FontWeight.W800,
                            fontSize = 11.sp,
                            modifier = Modifier
                                .align(Alignment.BottomStart)
                                .padding(8.dp),
                        )
                    }
                }
                // Pads a short last row with empty weighted boxes so its tiles keep the width of
                // tiles in full rows; a last row holding one item gets two spacers.
                repeat(3 - rowItems.size) { Box(modifier = Modifier.weight(1f)) {} }
            }
        }
    }
}
