/*
 * Bridges a per-item span lambda to the index-based span callback a lazy grid expects, passing the
 * span scope through unchanged.
 */
package com.meldenor.app.ui.screens.home

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.meldenor.app.data.models.RowItem

class CategoryGridItemSpan(
    private val span: Function2<LazyGridItemSpanScope, RowItem, GridItemSpan>,
    private val items: List<RowItem>
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // An index outside items throws here.
        val item = items[index]
        return span.invoke(scope, item)
    }
}
