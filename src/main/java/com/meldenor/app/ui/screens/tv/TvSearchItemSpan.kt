/*
 * Resolves a grid item's span by index: the search result at that position in items is passed,
 * together with the span scope, to the given span function, and an out-of-range index throws.
 */
package com.meldenor.app.ui.screens.tv

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class TvSearchItemSpan(private val span: Function2<LazyGridItemSpanScope, com.meldenor.app.data.api.dto.SearchResultDto, GridItemSpan>, private val items: List<com.meldenor.app.data.api.dto.SearchResultDto>) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {

    public override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return this.span(scope, this.items.get(index))
    }
}
