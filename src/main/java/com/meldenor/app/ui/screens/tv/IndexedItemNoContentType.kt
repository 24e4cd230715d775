/*
 * Returns null for every in-range index, null item or not.
 */
package com.meldenor.app.ui.screens.tv

class IndexedItemNoContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index]?.let { null }
}
