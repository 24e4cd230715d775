/*
 * Adapts a per-item content type function to the grid's index-based form.
 */
package com.meldenor.app.ui.screens.person

class WorkItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
