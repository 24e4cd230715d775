package com.meldenor.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Generic factory that builds the ViewModel with the given [create] lambda.
 */
class GenericVmFactory<T : ViewModel>(
    private val create: () -> T,
) : ViewModelProvider.Factory {
    /**
     * modelClass and extras are ignored and create() is always returned, so callers must request
     * type T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <VM : ViewModel> create(modelClass: Class<VM>, extras: CreationExtras): VM =
        create() as VM
}
