package com.meldenor.app

import android.os.Build
import android.os.Bundle
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.meldenor.app.ads.AdsCenter
import com.meldenor.app.ads.VpnGuard
import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.downloads.DownloadsManager
import com.meldenor.app.downloads.NetworkMonitor
import com.meldenor.app.navigation.DeepLinks
import com.meldenor.app.notifications.LiveNotifications
import com.meldenor.app.notifications.PushRegistrar
import com.meldenor.app.support.SupportCenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Consumes deep links both from the launching intent and from intents delivered later through
 * onNewIntent.
 */
class MainActivity : ComponentActivity() {

    /** Registered up front, as ActivityResult registrations must be. The result
     *  is ignored. */
    private val requestNotifPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { }
    override fun onResume() {
        super.onResume()
        // On a fresh launch onResume runs right after onCreate, so this check and the support
        // refresh below run before the delayed start calls in onCreate.
        LiveNotifications.checkNow(applicationContext)
        // Re-assert the push registration every time the app comes to the foreground.
        PushRegistrar.register(applicationContext)
        SupportCenter.refreshSoon()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        ApiClient.init(applicationContext)
        // Only consume the launch deeplink on a fresh start, not on recreation.
        if (savedInstanceState == null) DeepLinks.consume(intent)
        VpnGuard.init(applicationContext)
        // Ads, support and live notifications start 3 s later, off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            delay(3_000)
            AdsCenter.start()
            SupportCenter.start(applicationContext)
            LiveNotifications.start(applicationContext)
        }
        NetworkMonitor.init(applicationContext)
        DownloadsManager.init(applicationContext)
        // Runs on every onCreate, including recreation, until the permission is granted.
        maybeRequestNotifPermission()
        setContent {
            KoviApp()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of `intent` see this one rather than the
        // launch intent.
        setIntent(intent)
        // This path only handles intents sent to an existing instance, so no recreation check is
        // needed here.
        DeepLinks.consume(intent)
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission on API 33+; before that it is
     * granted at install, so the check short-circuits there.
     */
    private fun maybeRequestNotifPermission() {
        if (Build.VERSION.SDK_INT < 33) return
        val granted = ContextCompat.checkSelfPermission(
            this, android.Manifest.permission.POST_NOTIFICATIONS,
        ) == PackageManager.PERMISSION_GRANTED
        if (!granted) requestNotifPermission.launch(android.Manifest.permission.POST_NOTIFICATIONS)
    }
}
