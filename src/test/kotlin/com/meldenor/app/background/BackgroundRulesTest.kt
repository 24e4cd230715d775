/*
 * Robolectric tests of background behaviour, run against the test backend that BackendRule
 * provides: the update APK acceptance rule, ad state across navigation and subscription changes,
 * the live-notification check, push-token resending and the VPN policy. AdsCenter, PushRegistrar
 * and VpnGuard are singletons whose state outlives a test. The ads and VPN tests therefore put
 * back what they change, either in a finally block or as their last steps. Each push test starts
 * its own service, feeds it a token and waits until PushRegistrar reports push as received before
 * checking anything.
 */
package com.meldenor.app.background

import backend.AdsConfig
import backend.NativeAd
import backend.SocialAd
import com.meldenor.app.BackendRule
import com.meldenor.app.freshUser
import com.meldenor.app.serveAds
import com.meldenor.app.waitFor
import com.meldenor.app.ads.AdsCenter
import com.meldenor.app.ads.VpnGuard
import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.notifications.KoviMessagingService
import com.meldenor.app.notifications.LiveNotifications
import com.meldenor.app.notifications.PushRegistrar
import com.meldenor.app.update.ApkPolicy
import com.meldenor.app.update.AppUpdater
import java.io.IOException
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class BackgroundRulesTest {
    /**
     * JUnit runs this rule around every test, so each test starts with the backend rule's setup in
     * place.
     */
    @get:Rule val backend = BackendRule()

    @Test
    fun apkPolicyTakesOnlyANewerBuildOfThisAppFromTheSamePublisher() {
        val me = "com.meldenor.app"
        // Every default describes the accepted case: the same package, version 2 over installed
        // version 1, and signer "a" matching installed signer "a", with the history defaulting to
        // the signer set. Each assertion below changes one argument, so each label names the one
        // condition that fails.
        fun accepts(pkg: String = me, version: Long = 2, signers: Set<String> = setOf("a"), history: Set<String> = signers, installed: Set<String> = setOf("a")) =
            ApkPolicy.accepts(me, pkg, 1, version, installed, signers, history)
        assertTrue(accepts())
        // The current signer "b" alone would be refused, as the "other signer" case shows; it
        // passes here because the signing history still contains the installed "a".
        assertTrue("rotated key whose history holds the old one", accepts(signers = setOf("b"), history = setOf("a", "b")))
        assertFalse("other package", accepts(pkg = "com.other.app"))
        assertFalse("same version", accepts(version = 1))
        assertFalse("other signer", accepts(signers = setOf("b")))
        assertFalse("unsigned", accepts(signers = emptySet()))
        // Both sets are empty and therefore equal, yet the call is refused, so equality of empty
        // sets is not enough to accept.
        assertFalse("installed signers unknown", accepts(installed = emptySet(), signers = emptySet()))
        // runCatching keeps the thrown exception as a value instead of failing the test, so the
        // assertion can check its type. The URL is built from server.baseUrl, the backend's
        // plain-http address.
        val plain = runCatching { runBlocking { AppUpdater.download(app, server.baseUrl + "files/update.apk") {} } }
        assertTrue("plain http is refused", plain.exceptionOrNull() is IOException)
    }

    @Test
    fun socialBarKeepsItsCooldownAndAdsStayOffForSubscribersUnlessAllowed() {
        // The backend's current ads config is kept here and served again in the finally block,
        // because later tests share it.
        val saved = server.state.ads
        // A subscriber an earlier test signed in may still be what AdsCenter knows.
        AdsCenter.noteSubscription("free", null)
        try {
            // With chance = 100 the social bar should show on the first eligible route, and
            // minSessionSeconds = 0 removes any wait before the first ad. The cooldown is 240 s.
            serveAds(AdsConfig(enabled = true, minSessionSeconds = 0, native = NativeAd(true, "{base}ads/page/native.html"),
                social = SocialAd(true, "{base}ads/page/social.html", chance = 100, cooldownSeconds = 240)))
            AdsCenter.start()
            // start loads the config asynchronously; navigating before the native URL appears
            // would test a center that has not read the config yet.
            waitFor { AdsCenter.state.value.nativeUrl != null }
            AdsCenter.onNavigated("home")
            assertNotNull(AdsCenter.state.value.socialUrl)
            AdsCenter.onNavigated("player")
            assertNull("a quiet route closes the bar", AdsCenter.state.value.socialUrl)
            AdsCenter.onNavigated("search")
            assertNull("within the cooldown", AdsCenter.state.value.socialUrl)

            // This moves Robolectric's system clock forward by exactly the cooldown. The next
            // navigation showing the bar again means 240 s elapsed is enough, so the cooldown is
            // measured on that clock.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(240))
            AdsCenter.onNavigated("search")
            assertNotNull(AdsCenter.state.value.socialUrl)
            // The expiry is far in the future, so the subscription counts as active, and both ad
            // kinds clear at once without a restart.
            AdsCenter.noteSubscription("premium", "2099-01-01 00:00:00")
            assertNull("a subscriber sees none", AdsCenter.state.value.socialUrl)
            assertNull(AdsCenter.state.value.nativeUrl)
            // forSubscribers = true is the only change from the premium case. start is called
            // again because the config is read there, and the native ad then returns for the
            // subscriber.
            serveAds(AdsConfig(enabled = true, forSubscribers = true, native = NativeAd(true, "{base}ads/page/native.html")))
            AdsCenter.start()
            waitFor { AdsCenter.state.value.nativeUrl != null }
        } finally {
            AdsCenter.noteSubscription("free", null)
            serveAds(saved)
            AdsCenter.start()
            // This wait expects the saved config to leave the native URL null once it is loaded
            // again.
            waitFor { AdsCenter.state.value.nativeUrl == null }
        }
    }

    @Test
    fun liveCheckSkipsWhatPushDeliveredAndWhatWasSeen() {
        val u = freshUser("live-rules").signedIn()
        Robolectric.setupService(KoviMessagingService::class.java).onNewToken("push-token-live")
        waitFor { PushRegistrar.receivesPush(app) }
        // Marking everything up to nextNotificationId - 1 as seen makes the two notifications
        // added next the only new ones.
        runBlocking { ApiClient.sessionStore().setLastSeenNotificationId(server.state.nextNotificationId - 1) }
        // The pushed one is added first, so it has the lower id. The check must still step past it
        // to reach the polled one, but must not post it.
        val pushed = addNotification(u, "وصل بالدفع", pushed = true)
        val polled = addNotification(u, "لم يصل بالدفع")
        LiveNotifications.checkNow(app)
        // lastSeen reaching polled.id, the higher of the two ids, shows the check has handled
        // both.
        waitFor { lastSeen() == polled.id }
        assertNull(posted(pushed))
        assertNotNull(posted(polled))
    }

    @Test
    fun pushTokenIsSentAgainAfterADayOrANewVersion() {
        val u = freshUser("token-rules").signedIn()
        Robolectric.setupService(KoviMessagingService::class.java).onNewToken("push-token-again")
        fun registered() = synchronized(server.state) { server.pushTokens.any { it.token == "push-token-again" && it.userId == u.id } }
        // Sent, and recorded by the app as sent.
        waitFor { registered() && PushRegistrar.receivesPush(app) }
        // The token is removed on the server so that any resend becomes visible through
        // registered().
        synchronized(server.state) { server.pushTokens.removeIf { it.token == "push-token-again" } }
        runBlocking { PushRegistrar.sendIfPossible(app) }
        assertFalse("same token and version within a day", registered())
        // Same token, 23 hours after sending: not yet. At exactly 24 hours it sends, so the day
        // boundary is inclusive.
        assertFalse(PushRegistrar.shouldSend("t", "t", sentAt = 0, now = 23 * 3_600_000L))
        assertTrue(PushRegistrar.shouldSend("t", "t", sentAt = 0, now = 24 * 3_600_000L))

        // Raising the version code in the shadowed package info is the only change before this
        // call, so the resend below comes from the version alone.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 2
        runBlocking { PushRegistrar.sendIfPossible(app) }
        assertTrue("a new version registers again", registered())
    }

    @Test
    fun vpnBlocksOnlyWhenThePolicySaysSo() {
        // With the VPN on and the policy off, the guard reports the VPN as active but does not
        // block. Blocking follows only the first policy argument.
        setVpn(on = true)
        VpnGuard.init(app)
        VpnGuard.setPolicy(false, "")
        assertTrue(VpnGuard.active.value)
        assertFalse(VpnGuard.blocking.value)
        VpnGuard.setPolicy(true, "")
        assertTrue(VpnGuard.blocking.value)
        // The policy and the VPN are both switched off, and recheck is called, so later tests that
        // share VpnGuard see no VPN.
        VpnGuard.setPolicy(false, "")
        setVpn(on = false)
        VpnGuard.recheck()
    }
}
