package com.meldenor.app.ui.screens.tv

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.meldenor.app.data.api.dto.SearchResultDto

// Item content of the search grid: one result card per result, clicking reports the result id.
class TvSearchItemContent(private val items: List<SearchResultDto>, private val onItemClick: Function1<Int, Unit>) {

    /**
     * The click reports item.id, not the grid index. An index outside items throws.
     */
    val content: @Composable LazyGridItemScope.(Int) -> Unit = { index ->
        val item: SearchResultDto = this@TvSearchItemContent.items.get(index)
        TvResultCard(item, { this@TvSearchItemContent.onItemClick.invoke(item.id) })
    }
}
