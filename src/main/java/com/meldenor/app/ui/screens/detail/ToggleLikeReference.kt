package com.meldenor.app.ui.screens.detail

import com.meldenor.app.ui.viewmodel.DetailViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to DetailViewModel.toggleLike.
internal class ToggleLikeReference(
    vm: DetailViewModel,
) : FunctionReferenceImpl(0, vm, DetailViewModel::class.java, "toggleLike", "toggleLike()V", 0),
    Function0<Unit> {
    /**
     * Calls toggleLike on the view model bound at construction, never on a later one.
     */
    override fun invoke() {
        (receiver as DetailViewModel).toggleLike()
    }
}
