/*
 * Turns a per-item key function into a lookup by index: i maps to key(items[i]).
 */
package com.meldenor.app.ui.screens.downloads

public class QueuedDownloadKey(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : Function1<Int, Any> {
    public override fun invoke(i: Int): Any = key(items[i])
}
