package com.meldenor.app.ui.screens.tv

/** Returns null for every item of the active downloads list. */
object TvActiveDownloadNoContentType : (Any?) -> Any? {
    /**
     * Ignores the item, so every active download gets the same null.
     */
    override fun invoke(item: Any?): Any? = null
}
