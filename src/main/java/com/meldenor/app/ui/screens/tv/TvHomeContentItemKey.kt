package com.meldenor.app.ui.screens.tv

import com.meldenor.app.data.api.dto.RowDto

/** Per-item key lambda for the rows column. */
internal class TvHomeContentItemKey(
    private val key: (Int, RowDto) -> Any,
    private val items: List<RowDto>,
) : (Int) -> Any {
    /**
     * Looks the row up by index; an index outside items throws.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
