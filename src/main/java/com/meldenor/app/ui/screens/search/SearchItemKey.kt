/*
 * Adapts a two-argument key function into a per-index key lookup over a list.
 */
package com.meldenor.app.ui.screens.search

class SearchItemKey(private val key: Function2<Int, Any, Any>, private val items: List<Any>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key.invoke(index, items[index])
    }
}
