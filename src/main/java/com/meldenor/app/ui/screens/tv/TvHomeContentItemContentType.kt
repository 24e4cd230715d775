package com.meldenor.app.ui.screens.tv

import com.meldenor.app.data.api.dto.RowDto

/** Per-item content-type lambda for the rows column; every item has no content type. */
internal class TvHomeContentItemContentType(
    private val items: List<RowDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing throws for an index outside items; the result is discarded.
        items[index]
        return null
    }
}
