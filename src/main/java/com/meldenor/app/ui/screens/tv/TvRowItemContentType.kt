package com.meldenor.app.ui.screens.tv

import com.meldenor.app.data.models.RowItem

/** Per-item content-type lambda for a row; every item has no content type. */
internal class TvRowItemContentType(
    private val items: List<RowItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing throws for an index outside items; the result is discarded.
        items[index]
        return null
    }
}
