/*
 * Maps a grid index to its item's key by applying the per-item key lambda to items[index].
 */
package com.meldenor.app.ui.screens.home

import com.meldenor.app.data.models.RowItem

class CategoryGridItemKey(
    private val key: Function1<RowItem, Any>,
    private val items: List<RowItem>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        val x = items[index]
        return key.invoke(x)
    }
}
