package com.meldenor.app.ui.screens.player

import androidx.compose.runtime.State
import com.meldenor.app.ads.VastAd

/**
 * Invoking forwards the fired set, ad, user agent and both callback State holders to
 * skipVideoAd.
 */
class VideoAdSkipAction(val fired: MutableSet<String>, val ad: VastAd, val userAgent: String, val counted: State<() -> Unit>, val done: State<() -> Unit>) : () -> Unit {
    override fun invoke() = skipVideoAd(this@VideoAdSkipAction.fired, this@VideoAdSkipAction.ad, this@VideoAdSkipAction.userAgent, this@VideoAdSkipAction.counted, this@VideoAdSkipAction.done)
}
