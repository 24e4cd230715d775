package com.meldenor.app.ads

import android.os.SystemClock
import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.data.api.dto.AdsConfigDto
import com.meldenor.app.data.api.dto.InterstitialDto
import com.meldenor.app.data.api.dto.PlayerAdsDto
import com.meldenor.app.data.repository.ContentRepository
import com.meldenor.app.data.repository.UserRepository
import com.meldenor.app.ui.components.isSubscribed
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Decides which ad surfaces show: the social bar on navigation (chance,
 * cooldown and a per-session minimum time, auto-dismiss), the interstitial
 * and the player ads. Subscribers get no surfaces unless the config allows
 * ads for subscribers.
 */
object AdsCenter {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val content = ContentRepository()

    private val _state = MutableStateFlow(AdsState())
    val state: StateFlow<AdsState> = _state.asStateFlow()

    private var loaded = false
    // config, subscribed and socialOpen: written and read from the IO scope and the main thread.
    @Volatile private var config: AdsConfigDto = AdsConfigDto()
    @Volatile private var subscribed = false          // subscription active
    /**
     * Written from the IO scope and read from UI callers.
     */
    @Volatile private var subscriptionKnown = false     // /me arrived - player ads allowed only after this
    private val bootAt = SystemClock.elapsedRealtime()
    private var lastSocialAt = 0L
    @Volatile private var socialOpen = false

    fun start() {
        if (loaded) return
        loaded = true
        scope.launch {
            content.ads("phone").onSuccess {
                config = it
                publish()
                VpnGuard.setPolicy(it.vpn.block, it.vpn.message)
            }
            // Only a signed-in session can ask /me for the subscription.
            if (ApiClient.sessionStore().getAccessToken().isNullOrBlank()) return@launch
            UserRepository().me().onSuccess {
                noteSubscription(it.subscriptionTier, it.subscriptionExpiresAt)
            }
        }
    }

    /** From /me. */
    fun noteSubscription(tier: String?, expiresAt: String?) {
        val active = isSubscribed(tier, expiresAt)
        // Set before the early return, so a matching answer still unlocks player ads.
        subscriptionKnown = true
        if (active == subscribed) return
        subscribed = active
        // Subscribing closes the social bar; publish() also drops socialUrl when
        // config.forSubscribers is false.
        if (active) socialOpen = false
        publish()
    }

    private fun allowed() = config.enabled && (!subscribed || config.forSubscribers)

    fun onNavigated(baseRoute: String?) {
        // Only the first path segment counts, e.g. "player/42" becomes "player". A null route is
        // ignored.
        val route = baseRoute?.substringBefore('/') ?: return
        if (route in QUIET_ROUTES) {            // never on these routes
            if (socialOpen) dismissSocial()
            return
        }
        if (!allowed() || !config.social.enabled || config.social.url.isBlank()) return
        if (socialOpen) return
        val now = SystemClock.elapsedRealtime()
        // Session time counts from when AdsCenter was first loaded, not from start().
        if (now - bootAt < config.minSessionSeconds * 1000L) return
        // lastSocialAt = 0 means the bar never showed, so no cooldown applies.
        if (lastSocialAt > 0 && now - lastSocialAt < config.social.cooldownSeconds * 1000L) return
        // nextInt(100) gives 0..99, so chance is a percentage: 30 shows about 30% of the time, 100
        // or more always, 0 or less never.
        if (Random.nextInt(100) >= config.social.chance) return
        lastSocialAt = now
        socialOpen = true
        publish()
    }

    /** The interstitial config, or null when none may show. */
    fun interstitial(): InterstitialDto? {
        if (!allowed()) return null
        val i = config.interstitial
        if (!i.enabled || i.url.isBlank()) return null
        return i
    }

    /** Player ads only once /me has told whether the user is subscribed;
     *  null in doubt. */
    fun playerAds(): PlayerAdsDto? {
        if (!allowed() || !subscriptionKnown) return null
        val p = config.player
        return if (p.enabled && (p.vastUrl.isNotBlank() || p.webUrl.isNotBlank())) p else null
    }

    fun dismissSocial() {
        if (!socialOpen) return
        socialOpen = false
        publish()
    }

    /**
     * Rebuilds the whole state, so every change to config, subscription or socialOpen must call
     * this. Synchronized, so the last rebuild reads the last writes and no stale one overwrites it.
     */
    @Synchronized private fun publish() {
        val ok = allowed()
        _state.value = AdsState(
            nativeUrl = if (ok && config.native.enabled) config.native.url.takeIf { it.isNotBlank() } else null,
            nativeMaxHeight = config.native.maxHeight,
            socialUrl = if (ok && socialOpen) config.social.url else null,
            socialHeight = config.social.height,
            socialAutoDismissSeconds = config.social.autoDismissSeconds,
        )
    }

    private val QUIET_ROUTES = setOf("player", "welcome", "login", "signup", "otp", "profiles", "tv_login", "plans")
}
