package com.meldenor.app.ui.screens.player

import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

/**
 * Disposable that lifts the FLAG_KEEP_SCREEN_ON bit when the Composable
 * leaves the composition.
 */
class WindowFlagsDisposable(
    private val window: Window?,
) : DisposableEffectResult {
    override fun dispose() {
        // With a null window nothing is cleared and the screen stays kept on.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
