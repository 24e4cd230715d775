/*
 * Reports VAST tracking for one ad by reacting to its player's state. On the first READY state it
 * pings impressions and fires creativeView and start. On ENDED it fires complete, then calls the
 * counted and done callbacks. On a player error it pings the error URLs with code 405 and calls
 * the failure callback. The started and fired holders come from the caller. Callbacks are read
 * through State at call time, so the latest lambdas run.
 */
package com.meldenor.app.ui.screens.player

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import com.meldenor.app.ads.Vast
import com.meldenor.app.ads.VastAd

/** يُتابع حالة مشغّل الإعلان ويُرسل أحداث VAST: الظهور والبدء والاكتمال والخطأ. */
class VideoAdLayerListener internal constructor(
    private val ad: VastAd,
    private val userAgent: String,
    private val started: MutableState<Boolean>,
    private val fired: MutableSet<String>,
    private val currentOnCounted: State<() -> Unit>,
    private val currentOnDone: State<() -> Unit>,
    private val currentOnFailed: State<() -> Unit>
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        // The started flag stops a later return to READY, such as after buffering, from repeating
        // the impression and start events.
        if (playbackState == Player.STATE_READY && !started.value) {
            started.value = true
            // لحظة البدء الحقيقي: إشعار الظهور + إحصاء العرض (مرة واحدة).
            Vast.ping(ad.impressions, userAgent)
            fire(fired, ad, userAgent, "creativeView")
            fire(fired, ad, userAgent, "start")
        }
        if (playbackState == Player.STATE_ENDED) {
            fire(fired, ad, userAgent, "complete")
            // The counted callback runs before done, and both run after complete is fired.
            currentOnCounted.value.invoke()
            currentOnDone.value.invoke()
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // رمز 405: فشل تحميل/تشغيل مقطع الإعلان.
        Vast.ping(ad.errors, userAgent, mapOf("ERRORCODE" to "405"))
        currentOnFailed.value.invoke()
    }
}
