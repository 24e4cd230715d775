package com.meldenor.app.ui.screens.detail

import com.meldenor.app.ui.viewmodel.DetailViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to DetailViewModel.retryEpisodes.
internal class RetryEpisodesReference(
    vm: DetailViewModel,
) : FunctionReferenceImpl(0, vm, DetailViewModel::class.java, "retryEpisodes", "retryEpisodes()V", 0),
    Function0<Unit> {
    /**
     * Calls retryEpisodes on the view model bound at construction; it takes no arguments.
     */
    override fun invoke() {
        (receiver as DetailViewModel).retryEpisodes()
    }
}
