package com.meldenor.app.ui.screens.downloads

/**
 * Always returns null, whatever item it is given.
 */
object ActiveDownloadNoKey : Function1<Any?, Nothing?> {

    override fun invoke(p1: Any?): Nothing? = null
}
