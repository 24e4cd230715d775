package com.meldenor.app.ui.screens.home

class HomeContentNoContentType(
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The item is still looked up, so an out-of-range index fails here.
        items[index]
        // Every item gets the same null content type.
        return null
    }
}
