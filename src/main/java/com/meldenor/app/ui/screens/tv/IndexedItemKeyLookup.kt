/*
 * Builds a key from an index and the item stored there.
 */
package com.meldenor.app.ui.screens.tv

class IndexedItemKeyLookup(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(index, items[index])
}
