package com.meldenor.app.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.media3.exoplayer.ExoPlayer
import com.meldenor.app.ads.VastAd

/**
 * Function object for DisposableEffect: invoke passes the captured lifecycle, player, fired set,
 * ad, user agent and state, together with the effect scope, to videoAdLifecycleEffect.
 */
class VideoAdLifecycleEffect(val lifecycle: Lifecycle, val player: ExoPlayer, val fired: MutableSet<String>, val ad: VastAd, val userAgent: String, val state: MutableState<Boolean>) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult = videoAdLifecycleEffect(this@VideoAdLifecycleEffect.lifecycle, this@VideoAdLifecycleEffect.player, this@VideoAdLifecycleEffect.fired, this@VideoAdLifecycleEffect.ad, this@VideoAdLifecycleEffect.userAgent, this@VideoAdLifecycleEffect.state, scope)
}
