package com.meldenor.app.ads

/** Ad surfaces to show; null url = slot closed. */
data class AdsState(
    val nativeUrl: String? = null,
    val nativeMaxHeight: Int = 320,
    val socialUrl: String? = null,
    val socialHeight: Int = 210,
    val socialAutoDismissSeconds: Int = 25,
)
