/*
 * Turns a per-item content-type lambda into an index-based one by reading the item at that index.
 */
package com.meldenor.app.ui.screens.home

import com.meldenor.app.data.models.RowItem

class CategoryGridContentType(
    private val contentType: Function1<RowItem, Any?>,
    private val items: List<RowItem>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        val x = items[index]
        return contentType.invoke(x)
    }
}
