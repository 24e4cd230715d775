/*
 * Turns a per-item key function into a lookup by index: i maps to key(items[i]).
 */
package com.meldenor.app.ui.screens.downloads

public class PausedDownloadKey(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : Function1<Int, Any> {
    override operator fun invoke(i: Int): Any = key(items[i])
}
