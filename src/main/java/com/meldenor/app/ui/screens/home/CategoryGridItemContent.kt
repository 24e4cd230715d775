/*
 * Renders one grid cell for the item at the given index: a poster above a title, inside a column
 * that reports clicks.
 */
package com.meldenor.app.ui.screens.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldenor.app.data.models.RowItem
import com.meldenor.app.ui.components.PosterImage
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.White

class CategoryGridItemContent(
    private val items: List<RowItem>,
    private val onItemClick: Function1<Int, Unit>
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // The index must lie within items, and the scope parameter is not read.
        val item = items[index]
        // The id is parsed with toInt, so the callback gets a number and a non-numeric id throws
        // on tap.
        Column(Modifier.clickable { onItemClick(item.id.toInt()) }){
            // The poster spans the cell width at a fixed 160 dp height.
            PosterImage(
                item.posterId, Modifier.fillMaxWidth().height(160.dp), 8.dp, false,
                item.posterUrl
            )
            Spacer(Modifier.height(6.dp))
            // Titles are capped at two lines with an ellipsis, which keeps cell heights bounded.
            Text(
                item.title, fontSize = 11.sp, color = White,
                fontWeight = FontWeight.W700, fontFamily = Cairo,
                maxLines = 2, overflow = TextOverflow.Ellipsis
            )
        }
    }
}
