/*
 * Maps a lazy-list index to the key that the given function computes for that item.
 */
package com.meldenor.app.ui.screens.downloads

class EpisodeDownloadKey(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : Function1<Int, Any> {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
