/*
 * A content-type function that returns null for every item it receives.
 */
package com.meldenor.app.ui.screens.downloads

public object SeriesFolderNoContentType : Function1<Any?, Nothing?> {
    override operator fun invoke(item: Any?): Nothing? = null
}
