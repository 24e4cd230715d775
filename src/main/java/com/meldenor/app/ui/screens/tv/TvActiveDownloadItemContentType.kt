package com.meldenor.app.ui.screens.tv

/** Maps an index to the content type of the item at that index. */
class TvActiveDownloadItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must come from this same list, or items[index] throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
