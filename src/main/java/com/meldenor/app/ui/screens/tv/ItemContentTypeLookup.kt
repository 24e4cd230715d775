/*
 * Maps an index to the content type of the item stored there.
 */
package com.meldenor.app.ui.screens.tv

class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType.invoke(items[index])
}
