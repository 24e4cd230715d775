/*
 * Lets retrying episodes be passed as a plain no-argument callback bound to one view model.
 */
package com.meldenor.app.ui.screens.detail

import com.meldenor.app.ui.viewmodel.DetailViewModel

// Bound reference to DetailViewModel.retryEpisodes.
internal class RetryEpisodesReference(
    private val vm: DetailViewModel,
) : Function0<Unit> {
    override fun invoke() {
        vm.retryEpisodes()
    }
}
