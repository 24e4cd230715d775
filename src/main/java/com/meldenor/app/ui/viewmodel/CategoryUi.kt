/*
 * Immutable category-screen state: selected key, loading flag, rows and error.
 */
package com.meldenor.app.ui.viewmodel

import com.meldenor.app.data.models.RowItem

data class CategoryUi(
    val key: String = "all",
    val loading: Boolean = false,
    val items: List<RowItem> = emptyList(),
    val error: String? = null,
)
