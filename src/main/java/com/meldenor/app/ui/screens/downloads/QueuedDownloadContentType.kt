/*
 * Turns a per-item content-type function into a lookup by index over the queued list.
 */
package com.meldenor.app.ui.screens.downloads

public class QueuedDownloadContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : Function1<Int, Any?> {
    public override fun invoke(i: Int): Any? = contentType(items[i])
}
