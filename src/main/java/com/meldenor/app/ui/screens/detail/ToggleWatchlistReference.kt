package com.meldenor.app.ui.screens.detail

import com.meldenor.app.ui.viewmodel.DetailViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to DetailViewModel.toggleWatchlist.
internal class ToggleWatchlistReference(
    vm: DetailViewModel,
) : FunctionReferenceImpl(0, vm, DetailViewModel::class.java, "toggleWatchlist", "toggleWatchlist()V", 0),
    Function0<Unit> {
    /**
     * receiver is the vm given at construction, so every invoke toggles the watchlist on that same
     * instance.
     */
    override fun invoke() {
        (receiver as DetailViewModel).toggleWatchlist()
    }
}
