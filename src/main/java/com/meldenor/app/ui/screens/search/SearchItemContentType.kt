package com.meldenor.app.ui.screens.search

import com.meldenor.app.data.api.dto.SearchResultDto

class SearchItemContentType(private val items: List<SearchResultDto>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The lookup still throws for an out-of-range index, even though the result is always
        // null.
        items[index] // every item shares the default (null) content type
        return null
    }
}
