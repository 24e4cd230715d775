/*
 * Unregisters the ad's lifecycle observer when the effect that added it leaves composition, so it
 * stops receiving lifecycle events.
 */
package com.meldenor.app.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/** يُصفّي مستمع دورة الحياة عند مغادرة الإعلان للعرض. */
class VideoAdLifecycleDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(observer)
    }
}
