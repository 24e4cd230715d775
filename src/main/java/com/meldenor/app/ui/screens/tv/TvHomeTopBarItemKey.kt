/*
 * Maps an index to the key of the category at that position in items; an out-of-range index makes
 * get throw.
 */
package com.meldenor.app.ui.screens.tv

class TvHomeTopBarItemKey(private val key: Function1<com.meldenor.app.data.api.dto.CategoryFilterDto, Any>, private val items: List<com.meldenor.app.data.api.dto.CategoryFilterDto>) : Function1<Int, Any> {

    public override fun invoke(index: Int): Any {
        return this.key(this.items.get(index))
    }
}
