/*
 * Looks up the search result at an index in items and returns the key the given function derives
 * from it.
 */
package com.meldenor.app.ui.screens.tv

class TvSearchItemKey(private val key: Function1<com.meldenor.app.data.api.dto.SearchResultDto, Any>, private val items: List<com.meldenor.app.data.api.dto.SearchResultDto>) : Function1<Int, Any> {

    public override fun invoke(index: Int): Any {
        return this.key(this.items.get(index))
    }
}
