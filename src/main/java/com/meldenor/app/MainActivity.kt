/*
 * Entry activity that initializes the app's singletons, requests version data in the background,
 * starts ads, support and live notifications after a delay, and asks for notification permission
 * before it shows the Compose UI. The version response passes from an IO coroutine through the
 * appVersion state flow into AppRoot and from there to UpdatePrompt. AppRoot leaves the screen
 * empty until it has chosen a start destination from the stored token and connectivity. It then
 * sends pending series deep links to the detail screen, but only when that start is home. It shows
 * the bottom bar only on bottom-nav routes and draws the ad, VPN and update overlays above the
 * navigation graph.
 */
package com.meldenor.app

import androidx.compose.ui.platform.LocalContext
import com.meldenor.app.auth.TvSubscriptionPolicy
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.meldenor.app.ads.AdsCenter
import com.meldenor.app.ads.VpnGuard
import com.meldenor.app.auth.GoogleAuth
import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.data.api.dto.AppVersionResponse
import com.meldenor.app.data.repository.ContentRepository
import com.meldenor.app.downloads.DownloadsManager
import com.meldenor.app.downloads.NetworkMonitor
import com.meldenor.app.navigation.DeepLinks
import com.meldenor.app.navigation.NavGraph
import com.meldenor.app.navigation.Routes
import com.meldenor.app.navigation.BottomNavRoutes
import com.meldenor.app.notifications.LiveNotifications
import com.meldenor.app.notifications.PushRegistrar
import com.meldenor.app.support.SupportCenter
import com.meldenor.app.ui.components.BottomNav
import com.meldenor.app.ui.components.InterstitialHost
import com.meldenor.app.ui.components.NavTab
import com.meldenor.app.ui.components.SocialAdHost
import com.meldenor.app.ui.components.VpnGate
import com.meldenor.app.ui.theme.Ink800
import com.meldenor.app.ui.theme.TopCinemaTheme
import com.meldenor.app.update.UpdatePrompt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    /** Registered up front, as ActivityResult registrations must be. The result
     *  is ignored. */
    private val requestNotifPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { }
    /**
     * Written by the version coroutine and collected inside setContent. It stays null if the
     * request fails, because nothing in this class retries it.
     */
    private val appVersion = MutableStateFlow<AppVersionResponse?>(null)
    /**
     * Runs on every return to the foreground, including right after the first onCreate, so these
     * calls can repeat many times in one session.
     */
    override fun onResume() {
        super.onResume()
        LiveNotifications.checkNow(applicationContext)
        // Re-assert the push registration every time the app comes to the foreground.
        PushRegistrar.register(applicationContext)
        SupportCenter.refreshSoon()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        // Comes first because the version request reads ApiClient.appVersionCode and AppRoot later
        // reads ApiClient.sessionStore().
        ApiClient.init(applicationContext)
        // Only consume the launch deeplink on a fresh start, not on recreation.
        if (savedInstanceState == null) DeepLinks.consume(intent)
        VpnGuard.init(applicationContext)
        // version.php once per onCreate: Google sign-in stays unavailable until it has named the
        // client id, and UpdatePrompt reads its update fields.
        CoroutineScope(Dispatchers.IO).launch {
            // On failure neither GoogleAuth.clientId nor appVersion is set, so sign-in and
            // UpdatePrompt keep working without version data.
            ContentRepository().appVersion(ApiClient.appVersionCode).onSuccess {
                GoogleAuth.clientId = it.googleClientId
                appVersion.value = it
            }
        }
        // Ads, support and live notifications start 3 s later, off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            delay(3_000)
            AdsCenter.start()
            SupportCenter.start(applicationContext)
            LiveNotifications.start(applicationContext)
        }
        // Both are initialized before setContent, because AppRoot reads NetworkMonitor.isOnline
        // when it picks the start destination.
        NetworkMonitor.init(applicationContext)
        DownloadsManager.init(applicationContext)
        maybeRequestNotifPermission()
        setContent {
            TopCinemaTheme { AppRoot(appVersion.collectAsState().value) }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the activity's intent so that later reads of intent see this one rather than
        // the launch intent.
        setIntent(intent)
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
        // The result callback does nothing, so while the permission stays ungranted the request is
        // launched again on every onCreate.
        if (!granted) requestNotifPermission.launch(android.Manifest.permission.POST_NOTIFICATIONS)
    }
}

/** [appVersion]: version.php's answer at start, null until it comes. */
@Composable
fun AppRoot(appVersion: AppVersionResponse?) {
    val navController = rememberNavController()
    val backStack by navController.currentBackStackEntryAsState()
    val route = backStack?.destination?.route
    
    // Calculate routes for nav logic
    val baseRoute = route?.substringBefore('?')
    // Query strings are cut from both sides before comparing. For example, route "search?q=abc"
    // becomes "search" and matches a BottomNavRoutes entry of "search" or "search?…".
    val showBottomNav = baseRoute != null && BottomNavRoutes.any { it.substringBefore('?') == baseRoute }

    // Report the active route to the ads center
    LaunchedEffect(route) {
        // Re-runs whenever the full route changes, even when only its query part differs. It
        // receives null before the graph has a destination.
        AdsCenter.onNavigated(baseRoute)
    }

    // Determine start destination from the stored access token
    var startDestination by remember { mutableStateOf<String?>(null) }
    val appContext = LocalContext.current.applicationContext
    // Runs once per AppRoot composition. On TV, signOutOnce runs before the token is read, so any
    // session change it makes already counts here.
    LaunchedEffect(Unit) {
        if (DeviceProfile.IS_TV) TvSubscriptionPolicy.signOutOnce(appContext)
        val token = ApiClient.sessionStore().getAccessToken()
        // Example: a blank token gives "welcome" on phone and "tv_login" on TV. A token while
        // offline gives "downloads", and a token while online gives "home". NavGraph is not drawn
        // until this is set.
        startDestination = when {
            token.isNullOrBlank() -> if (DeviceProfile.IS_TV) "tv_login" else "welcome"
            !NetworkMonitor.isOnline.value -> "downloads"
            else -> "home"
        }
    }

    // Handle Deep Links
    val pendingSeries by DeepLinks.pendingSeries.collectAsState()
    // Keyed on backStack so that a deep link held back while the NavHost has no entry is handled
    // once the first entry appears.
    LaunchedEffect(pendingSeries, startDestination, backStack) {
        val id = pendingSeries
        val start = startDestination
        if (id != null && start != null) {
            // A deep link that arrives while the start is welcome, tv_login or downloads is
            // cleared and never opened.
            if (start != "home") {
                DeepLinks.clear()
            } else if (backStack == null) {
                // Leaves the link pending; this effect runs again when backStack becomes non-null.
                return@LaunchedEffect
            } else {
                // Clearing before navigating means the navigation itself, which changes backStack,
                // cannot open the same id a second time.
                DeepLinks.clear()
                navController.navigate(Routes.detail(id)) {
                    launchSingleTop = true
                }
            }
        }
    }

    Scaffold(
        modifier = Modifier.fillMaxSize().background(Ink800),
        containerColor = Ink800,
        bottomBar = {
            if (showBottomNav) {
                // The full route, query included, goes to activeTabFor, which only checks
                // prefixes.
                BottomNav(activeTabFor(route)) { tab -> handleNavTab(navController, tab) }
            }
        },
        content = { padding ->
            Box(
                modifier = Modifier.fillMaxSize().padding(if (showBottomNav) padding else PaddingValues(0.dp)),
                contentAlignment = Alignment.TopStart,
            ) {
                // Main Navigation Graph
                startDestination?.let { NavGraph(navController, it) }
                
                // Ad hosts, drawn on top of the content inside the Box
                SocialAdHost()
                // Box draws its children in order, so each overlay below sits above the ones
                // before it, and UpdatePrompt is drawn on top of everything.
                InterstitialHost()
                
                // VPN gate overlay
                VpnGate()
                // Forced update: version.php at start, and the update signal any call may raise
                UpdatePrompt(appVersion)
            }
        },
    )
}

/**
 * Matching is by prefix, so "account/edit" or "downloads?x" also select their tabs. Any route with
 * no listed prefix falls back to Home.
 */
private fun activeTabFor(route: String?): NavTab = when {
    route == null -> NavTab.Home
    route.startsWith("account") -> NavTab.Me
    route.startsWith("watchlist") -> NavTab.List
    route.startsWith("downloads") -> NavTab.Down
    route.startsWith("search") -> NavTab.Search
    route.startsWith("home") -> NavTab.Home
    else -> NavTab.Home
}

private fun handleNavTab(nav: NavHostController, tab: NavTab) {
    val dest = when (tab) {
        NavTab.Home -> "home"
        NavTab.Search -> "search"
        NavTab.List -> "watchlist"
        NavTab.Down -> "downloads"
        NavTab.Me -> "account"
    }
    // Pops everything above "home" before pushing the tab, so Back from any tab lands on home.
    // launchSingleTop keeps the same tab from stacking twice when it is tapped again.
    nav.navigate(dest) {
        popUpTo("home") { inclusive = false }
        launchSingleTop = true
    }
}
