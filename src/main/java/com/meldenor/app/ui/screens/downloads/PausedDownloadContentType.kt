/*
 * Turns a per-item content-type function into a lookup by index over the paused list.
 */
package com.meldenor.app.ui.screens.downloads

public class PausedDownloadContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : Function1<Int, Any?> {
    override operator fun invoke(i: Int): Any? = contentType(items[i])
}
