/*
 * Returns null as the content type for every item, whatever it is.
 */
package com.meldenor.app.ui.screens.downloads

object PausedDownloadNoContentType : Function1<Any?, Nothing?> {

    override fun invoke(item: Any?): Nothing? = null
}
