/*
 * Removes the captured observer from the owner's lifecycle when the disposable effect ends, so it
 * stops receiving lifecycle events.
 */
package com.meldenor.app.ui.screens.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class HomeScreenOnDispose(private val lifecycleOwner: LifecycleOwner, private val observer: LifecycleEventObserver) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer);
    }
}
