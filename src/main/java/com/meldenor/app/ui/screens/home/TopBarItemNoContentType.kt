/*
 * Content-type function that returns null for every category; the shared INSTANCE avoids creating
 * new copies.
 */
package com.meldenor.app.ui.screens.home

import com.meldenor.app.data.api.dto.CategoryFilterDto

class TopBarItemNoContentType : (CategoryFilterDto) -> Nothing? {
    override fun invoke(category: CategoryFilterDto): Nothing? {
        return null
    }

    companion object {
        @JvmField
        val INSTANCE = TopBarItemNoContentType()
    }
}
