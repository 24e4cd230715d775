package com.meldenor.app.ui.screens.tv

import com.meldenor.app.data.models.RowItem

/** Click lambda for one row tile. */
internal class TvRowPosterClick(
    private val onItemClick: (RowItem) -> Unit,
    private val item: RowItem,
) : () -> Unit {
    /**
     * Binds one item so the card's no-argument click forwards it.
     */
    override fun invoke() = onItemClick(item)
}
