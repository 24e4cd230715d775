/*
 * Handles a click on a row: after the DTO is mapped, continue-watching rows open history and all
 * others call onShowAll with the row's id and title.
 */
package com.meldenor.app.ui.screens.home

import com.meldenor.app.data.api.dto.RowDto
import com.meldenor.app.data.api.toModel

internal class RowClickAction(
    private val row: RowDto,
    private val onShowHistory: () -> Unit,
    private val onShowAll: (Int, String) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        val mapped = row.toModel()
        if (mapped.continueWatching) {
            onShowHistory()
        } else {
            onShowAll(row.id, row.title)
        }
    }
}
