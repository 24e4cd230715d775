package com.meldenor.app.ui.screens.person

/**
 * Returns null for every item, so no item gets its own key.
 */
object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
