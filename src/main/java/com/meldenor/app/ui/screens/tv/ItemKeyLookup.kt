/*
 * Maps an index to the key of the item stored there.
 */
package com.meldenor.app.ui.screens.tv

class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
