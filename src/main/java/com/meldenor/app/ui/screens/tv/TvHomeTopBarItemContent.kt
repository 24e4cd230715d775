package com.meldenor.app.ui.screens.tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.meldenor.app.data.api.dto.CategoryFilterDto

// Item content of the category chip row: one chip per category, selected when its key matches.
class TvHomeTopBarItemContent(private val items: List<CategoryFilterDto>, private val selectedCategory: String, private val onSelectCategory: Function1<String, Unit>) {

    /**
     * The click passes item.key, not the label, and the key comparison is exact and
     * case-sensitive. An index outside items throws.
     */
    val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val item: CategoryFilterDto = this@TvHomeTopBarItemContent.items.get(index)
        TvChip(item.label, item.key == this@TvHomeTopBarItemContent.selectedCategory, { this@TvHomeTopBarItemContent.onSelectCategory.invoke(item.key) })
    }
}
