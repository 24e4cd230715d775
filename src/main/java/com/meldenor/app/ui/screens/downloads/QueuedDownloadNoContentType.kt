package com.meldenor.app.ui.screens.downloads

/**
 * Ignores its argument and always returns null, like SeriesFolderNoContentType.
 */
public object QueuedDownloadNoContentType : Function1<Any?, Nothing?> {
    public override fun invoke(item: Any?): Nothing? = null
}
