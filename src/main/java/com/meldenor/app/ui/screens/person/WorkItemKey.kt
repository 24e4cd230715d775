/*
 * Turns a per-item key function into an index lookup.
 */
package com.meldenor.app.ui.screens.person

class WorkItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
