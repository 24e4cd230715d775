package com.meldenor.app.ui.screens.home

import com.meldenor.app.data.api.dto.CategoryFilterDto

/**
 * Yields null for every category; INSTANCE is a shared stateless instance.
 */
class TopBarNullItemKey : (CategoryFilterDto) -> Nothing? {
    override fun invoke(it: CategoryFilterDto): Nothing? {
        return null
    }

    companion object {
        @JvmField
        val INSTANCE = TopBarNullItemKey()
    }
}
