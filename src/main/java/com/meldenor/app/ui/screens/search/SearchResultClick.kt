/*
 * A no-argument click handler that reports its bound result's id to the callback.
 */
package com.meldenor.app.ui.screens.search

import com.meldenor.app.data.api.dto.SearchResultDto

internal class SearchResultClick(
    private val onItemClick: (Int) -> Unit,
    private val r: SearchResultDto
) : () -> Unit {
    override fun invoke() {
        onItemClick(r.id)
    }
}
