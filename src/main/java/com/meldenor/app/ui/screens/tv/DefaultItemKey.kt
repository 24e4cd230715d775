package com.meldenor.app.ui.screens.tv

// Default content type for items(): every item maps to null.
object DefaultItemKey : (Any?) -> Any? {
    /**
     * A null content type places every item in one reuse group.
     */
    override fun invoke(item: Any?): Any? = null
}
