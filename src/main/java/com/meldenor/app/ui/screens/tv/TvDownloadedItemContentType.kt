/*
 * Maps a lazy-list index to the content type of the item at that index, as given by the supplied
 * contentType function.
 */
package com.meldenor.app.ui.screens.tv

class TvDownloadedItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
