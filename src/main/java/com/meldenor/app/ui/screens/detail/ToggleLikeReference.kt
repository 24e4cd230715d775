/*
 * Each call toggles the like on the view model given at construction.
 */
package com.meldenor.app.ui.screens.detail

import com.meldenor.app.ui.viewmodel.DetailViewModel

// Bound reference to DetailViewModel.toggleLike.
internal class ToggleLikeReference(
    private val vm: DetailViewModel,
) : Function0<Unit> {
    override fun invoke() {
        vm.toggleLike()
    }
}
