/*
 * Zero-argument click handler that passes the held season's id to onSelectSeason.
 */
package com.meldenor.app.ui.screens.tv

import com.meldenor.app.data.api.dto.SeasonDto

internal class SeasonSelectAction(
    private val onSelectSeason: (Int) -> Unit,
    private val season: SeasonDto,
) : () -> Unit {
    override fun invoke() {
        onSelectSeason(season.id)
    }
}
