package com.meldenor.app.ui.screens.tv

/** Returns null for every item of the downloaded entries list. */
object TvDownloadedNoContentType : (Any?) -> Any? {
    /**
     * Ignores the item, so all downloaded rows share one null content type.
     */
    override fun invoke(item: Any?): Any? = null
}
