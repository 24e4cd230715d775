package com.meldenor.app.ui.screens.tv

import com.meldenor.app.data.models.RowItem

/** Per-item key lambda for the category grid. */
internal class TvCategoryGridItemKey(
    private val key: (Int, RowItem) -> Any,
    private val items: List<RowItem>,
) : (Int) -> Any {
    /**
     * Looks the item up by index; an index outside items throws.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
