/*
 * Turns a content-type function over categories into one over list indexes by reading the category
 * at that position in items.
 */
package com.meldenor.app.ui.screens.tv

class TvHomeTopBarItemContentType(private val contentType: Function1<com.meldenor.app.data.api.dto.CategoryFilterDto, Any?>, private val items: List<com.meldenor.app.data.api.dto.CategoryFilterDto>) : Function1<Int, Any?> {

    public override fun invoke(index: Int): Any? {
        return this.contentType(this.items.get(index))
    }
}
