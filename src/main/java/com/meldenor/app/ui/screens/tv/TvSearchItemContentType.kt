/*
 * Maps a grid index to the content type that the given function computes for the search result at
 * that position in items.
 */
package com.meldenor.app.ui.screens.tv

class TvSearchItemContentType(private val contentType: Function1<com.meldenor.app.data.api.dto.SearchResultDto, Any?>, private val items: List<com.meldenor.app.data.api.dto.SearchResultDto>) : Function1<Int, Any?> {

    public override fun invoke(index: Int): Any? {
        return this.contentType(this.items.get(index))
    }
}
