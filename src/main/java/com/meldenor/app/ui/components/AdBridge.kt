package com.meldenor.app.ui.components

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

// JavaScript interface calls arrive off the main thread, so callbacks are posted to it.
class AdBridge(
    private val onHeight: (Int) -> Unit,
    private val onFilled: () -> Unit
) {
    /**
     * Exposed to page script; each call posts once, passing px to onHeight unchanged.
     */
    @JavascriptInterface
    fun height(px: Int) {
        Handler(Looper.getMainLooper()).post { onHeight(px) }
    }

    @JavascriptInterface
    fun filled() {
        Handler(Looper.getMainLooper()).post { onFilled() }
    }
}
