package com.meldenor.app.ads

import android.os.SystemClock
import com.meldenor.app.data.api.dto.InterstitialDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Global interstitial ad (with Skip), with a time cooldown. [gate] shows it
 * before running the action when allowed, or runs the action at once.
 */
object Interstitial {
    data class Pending(val url: String, val seconds: Int, val forDownload: Boolean)

    private val _pending = MutableStateFlow<Pending?>(null)
    val pending: StateFlow<Pending?> = _pending.asStateFlow()

    private var action: (() -> Unit)? = null
    private var lastShownAt = 0L

    /** [forDownload] is passed along in [Pending]. */
    fun gate(forDownload: Boolean = false, action: () -> Unit) {
        val config: InterstitialDto? = AdsCenter.interstitial()
        val now = SystemClock.elapsedRealtime()
        val onCooldown = config != null && config.cooldownSeconds > 0 && lastShownAt > 0 &&
            now - lastShownAt < config.cooldownSeconds * 1000L
        // A gate call while one is pending runs its action at once and isn't queued.
        if (config == null || onCooldown || _pending.value != null) { action(); return }
        this.action = action
        // The cooldown counts from when the ad appears, not from Skip.
        lastShownAt = now
        // Display time is held to 1..30 seconds whatever the config says.
        _pending.value = Pending(config.url, config.seconds.coerceIn(1, 30), forDownload)
    }

    fun skip() {
        // Cleared before invoking, so a repeated skip does nothing and the action can open a new
        // gate.
        val a = action
        action = null
        _pending.value = null
        a?.invoke()
    }
}
