/*
 * Maps a lazy-list index to the content type that the given function computes for the item at that
 * index.
 */
package com.meldenor.app.ui.screens.downloads

class ActiveDownloadContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
