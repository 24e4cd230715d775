package com.meldenor.app.ui.screens.person

/**
 * Returns null for every item, so all items share one content type.
 */
object WorkItemNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
