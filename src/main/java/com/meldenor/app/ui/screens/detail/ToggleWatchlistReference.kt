package com.meldenor.app.ui.screens.detail

import com.meldenor.app.ui.viewmodel.DetailViewModel

// Bound reference to DetailViewModel.toggleWatchlist.
internal class ToggleWatchlistReference(
    private val vm: DetailViewModel,
) : Function0<Unit> {
    /**
     * vm is the one given at construction, so every invoke toggles the watchlist on that same
     * instance.
     */
    override fun invoke() {
        vm.toggleWatchlist()
    }
}
