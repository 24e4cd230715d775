/*
 * Shows one ContentRow as a horizontally scrolling list of poster cards and reports the tapped
 * item's id to the caller.
 */
package com.meldenor.app.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.meldenor.app.data.models.ContentRow
import com.meldenor.app.data.models.RowItem
import com.meldenor.app.ui.components.PosterCard
import com.meldenor.app.ui.theme.Dimens

@Composable
fun StandardRow(row: ContentRow, onItemClick: (String) -> Unit, modifier: Modifier = Modifier) {
    LazyRow(modifier = modifier, contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // The click reports only item.id, so the caller cannot tell which row a tap came from.
        items(row.items, key = { item -> standardRowKey(item = item, rowTitle = row.title) }, itemContent = { item -> PosterCard(posterId = item.posterId, width = Dimens.PosterStdW, height = Dimens.PosterStdH, badge = item.badge, imageUrl = item.posterUrl, imageDescription = item.title, onClick = { onItemClick(item.id) }) })
    }
}
/**
 * Keys join the id and the row title with no separator, so id 42 in row Trending gives 42Trending.
 * The title is the same for every item in one row, so two items with the same id produce the same
 * key.
 */
private fun standardRowKey(item: RowItem, rowTitle: String) = item.id + rowTitle
