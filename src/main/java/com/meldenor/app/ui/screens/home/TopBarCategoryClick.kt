/*
 * Click handler that passes the captured category's key to the selection callback when invoked.
 */
package com.meldenor.app.ui.screens.home

import com.meldenor.app.data.api.dto.CategoryFilterDto

internal class TopBarCategoryClick(private val onSelectCategory: (String) -> Unit, private val category: CategoryFilterDto) : () -> Unit {
    override fun invoke() {
        onSelectCategory.invoke(category.key);
    }
}
