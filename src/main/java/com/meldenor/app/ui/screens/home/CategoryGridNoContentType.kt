package com.meldenor.app.ui.screens.home

// Default per-item lambda of the grid: yields no value for any item.
object CategoryGridNoContentType : Function1<Any?, Any?> {
    /**
     * The result never depends on the argument, so one shared object serves every item.
     */
    override fun invoke(item: Any?): Any? = null
}
