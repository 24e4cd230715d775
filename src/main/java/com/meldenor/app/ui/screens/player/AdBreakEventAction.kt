package com.meldenor.app.ui.screens.player

import androidx.compose.runtime.State
import com.meldenor.app.ads.VastAd

/**
 * Invoking forwards the fired set, ad, user agent and both callback State holders to
 * adBreakEventAction.
 */
class AdBreakEventAction(val fired: MutableSet<String>, val ad: VastAd, val userAgent: String, val counted: State<() -> Unit>, val done: State<() -> Unit>) : () -> Unit {
    override fun invoke() = adBreakEventAction(this@AdBreakEventAction.fired, this@AdBreakEventAction.ad, this@AdBreakEventAction.userAgent, this@AdBreakEventAction.counted, this@AdBreakEventAction.done)
}
