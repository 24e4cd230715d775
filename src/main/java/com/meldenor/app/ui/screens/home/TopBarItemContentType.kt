/*
 * Turns a per-category content-type function into an index-based one by looking up that position
 * in items.
 */
package com.meldenor.app.ui.screens.home

import com.meldenor.app.data.api.dto.CategoryFilterDto

class TopBarItemContentType(private val contentType: (CategoryFilterDto) -> Any?, private val items: List<CategoryFilterDto>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items.get(index))
    }
}
