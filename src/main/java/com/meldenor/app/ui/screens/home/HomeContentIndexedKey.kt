/*
 * Builds an item key from both the position and the item found at that index.
 */
package com.meldenor.app.ui.screens.home

class HomeContentIndexedKey(
    private val key: Function2<Int, Any, Any>,
    private val items: List<Any>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key.invoke(index, item)
    }
}
