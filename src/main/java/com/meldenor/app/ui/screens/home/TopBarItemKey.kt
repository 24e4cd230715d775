/*
 * Turns a per-category key function into an index-based one, reading the category at that index.
 */
package com.meldenor.app.ui.screens.home

import com.meldenor.app.data.api.dto.CategoryFilterDto

class TopBarItemKey(private val key: (CategoryFilterDto) -> Any, private val items: List<CategoryFilterDto>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items.get(index))
    }
}
