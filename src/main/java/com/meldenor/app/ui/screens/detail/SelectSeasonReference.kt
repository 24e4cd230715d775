package com.meldenor.app.ui.screens.detail

import com.meldenor.app.ui.viewmodel.DetailViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to DetailViewModel.selectSeason.
internal class SelectSeasonReference(
    vm: DetailViewModel,
) : FunctionReferenceImpl(1, vm, DetailViewModel::class.java, "selectSeason", "selectSeason(I)V", 0),
    Function1<Int, Unit> {
    /**
     * Passes the season number unchanged to selectSeason on the view model bound at construction.
     */
    override fun invoke(season: Int) {
        (receiver as DetailViewModel).selectSeason(season)
    }
}
