/*
 * Lets season selection be passed as a plain Int callback that forwards each season number to the
 * view model.
 */
package com.meldenor.app.ui.screens.detail

import com.meldenor.app.ui.viewmodel.DetailViewModel

// Bound reference to DetailViewModel.selectSeason.
internal class SelectSeasonReference(
    private val vm: DetailViewModel,
) : Function1<Int, Unit> {
    override fun invoke(season: Int) {
        vm.selectSeason(season)
    }
}
