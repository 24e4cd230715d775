/*
 * Adapts a span function that also takes the row item into the index-only span lambda a lazy grid
 * expects, looking the item up by index before delegating.
 */
package com.meldenor.app.ui.screens.tv

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.meldenor.app.data.models.RowItem

/** Per-item span lambda for the category grid. */
internal class TvCategoryGridItemSpan(
    private val span: (LazyGridItemSpanScope, Int, RowItem) -> GridItemSpan,
    private val items: List<RowItem>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(s: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(s, index, items[index])
}
