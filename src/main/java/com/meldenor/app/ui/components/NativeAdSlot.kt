/*
 * Shows a web-page ad whose slot height follows a height callback and collapses when no usable
 * height arrives. NativeAdSlot reads the ad address and maximum height from AdsCenter's state and
 * passes a height callback down to AdWebView. AdWebView builds a restricted WebView, attaches an
 * AdBridge under the name "KoviAds", and decides which navigations stay in the view and which go
 * to openExternally. The measured height is shared state written by that callback, by a timeout
 * and by the render-crash handler.
 */
package com.meldenor.app.ui.components

import android.annotation.SuppressLint
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.meldenor.app.ads.AdsCenter
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink200
import kotlinx.coroutines.delay
import kotlin.math.max
import kotlin.math.min

@Composable
fun NativeAdSlot(modifier: Modifier = Modifier) {
    val state by AdsCenter.state.collectAsState()
    // With no native address the function returns early, so neither the label nor the box is
    // composed.
    val url = state.nativeUrl ?: return

    // Keyed on url, so a new address starts again at null (unknown) instead of keeping the
    // previous ad's height.
    var measuredHeight by remember(url) { mutableStateOf<Int?>(null) }
    // Collapse the slot if the ad never reports a height.
    LaunchedEffect(url) {
        // The effect restarts for each url. After 7000 ms with no report, the height is set to 0,
        // which collapses the slot; a later report still overwrites it.
        delay(7000)
        if (measuredHeight == null) measuredHeight = 0
    }
    val target = when {
        // Heights under 24 count as no ad. Larger ones are capped at nativeMaxHeight: 300 with a
        // maximum of 250 gives 250.dp, while 20 gives 0.dp.
        measuredHeight == null || measuredHeight!! < 24 -> 0.dp
        else -> min(measuredHeight!!.toFloat(), state.nativeMaxHeight.toFloat()).dp
    }
    // The outer box moves smoothly from its current height to the target instead of jumping.
    val revealed by animateDpAsState(target, label = "ad-height")

    androidx.compose.foundation.layout.Column(modifier.fillMaxWidth()) {
        // The label row follows the target, not the animated value, so it appears and disappears
        // at once while the box is still animating.
        if (target > 0.dp) {
            androidx.compose.foundation.layout.Row(
                Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 6.dp),
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Start,
                verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
            ) {
                androidx.compose.material3.Text(
                    "إعلان", color = Ink200, fontSize = 9.sp, fontWeight = FontWeight.W700, fontFamily = Cairo,
                )
                androidx.compose.foundation.layout.Spacer(Modifier.width(8.dp))
                androidx.compose.foundation.layout.Box(
                    Modifier.height(1.dp).fillMaxWidth().background(Ink200.copy(alpha = 0.18f))
                )
            }
        }
        // The box takes the animated height and clips, so the WebView inside can be taller than
        // what is shown during the animation.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .height(revealed)
                .clip(RoundedCornerShape(12.dp)),
        ) {
            // The WebView is never given a zero height: null and 0 both become 1 dp.
            AdWebView(
                url = url,
                modifier = Modifier.fillMaxWidth().height(max(measuredHeight ?: 1, 1).dp),
                onHeight = { measuredHeight = it },
            )
        }
    }
}

@SuppressLint("SetJavaScriptEnabled")
@Composable
fun AdWebView(
    url: String,
    modifier: Modifier = Modifier,
    onHeight: (Int) -> Unit = {},
    onClick: () -> Unit = {},
    allowRedirects: Boolean = false,
    onLoaded: () -> Unit = {},
) {
    // Keyed on url: a new address gets a new bridge, with the caller's onHeight and onClick for
    // that address, and a new page (the old one is released), so the old ad never stays loaded.
    val bridge = remember(url) { AdBridge(onHeight, onClick) }
    // When the url changes, key throws away this AndroidView, so factory builds a fresh WebView
    // and onRelease tears down the old one.
    key(url) { AndroidView(
        modifier = modifier,
        factory = { ctx ->
            WebView(ctx).apply {
                // A transparent background lets the slot show through until the page draws.
                setBackgroundColor(0)
                isVerticalScrollBarEnabled = false
                isHorizontalScrollBarEnabled = false
                overScrollMode = android.view.View.OVER_SCROLL_NEVER
                settings.apply {
                    // JavaScript stays on for the page and its "KoviAds" calls; the following
                    // settings shut off popups, file and content access, geolocation and autoplay.
                    javaScriptEnabled = true
                    domStorageEnabled = true
                    loadWithOverviewMode = true
                    useWideViewPort = true
                    javaScriptCanOpenWindowsAutomatically = false
                    setSupportMultipleWindows(false)
                    mediaPlaybackRequiresUserGesture = true
                    allowFileAccess = false
                    allowContentAccess = false
                    setGeolocationEnabled(false)
                }
                // Download requests are accepted and ignored.
                setDownloadListener { _, _, _, _, _ -> }
                attachAdBridge(bridge)
                webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(
                        view: WebView,
                        request: WebResourceRequest,
                    ): Boolean {
                        // Navigations inside frames load without being checked.
                        if (!request.isForMainFrame) return false
                        val target = request.url
                        val norm = target.toString()
                        // Any address that begins with the slot's url stays inside the view.
                        if (norm.startsWith(url)) return false
                        // Without a user gesture, the navigation is blocked unless allowRedirects
                        // is true, in which case it loads here.
                        if (!request.hasGesture()) return !allowRedirects

                        // A tap that leaves the ad opens outside the app and is stopped in the
                        // view.
                        openExternally(view, target)
                        return true
                    }

                    override fun onPageFinished(view: WebView, finishedUrl: String) {
                        // about:blank is skipped because onRelease loads it during teardown.
                        if (finishedUrl != "about:blank") onLoaded()
                    }

                    override fun onRenderProcessGone(
                        view: WebView,
                        detail: android.webkit.RenderProcessGoneDetail,
                    ): Boolean {
                        // Reports height 0 to collapse the slot. Returning true tells the system
                        // the app handled the lost renderer.
                        onHeight(0)
                        return true
                    }
                }
                loadUrl(url)
            }
        },
        onRelease = { wv ->
            runCatching {
                // The steps are blanking, removing the interface, detaching and destroying;
                // runCatching ends the sequence quietly if any step throws.
                wv.loadUrl("about:blank")
                wv.removeJavascriptInterface("KoviAds")
                (wv.parent as? android.view.ViewGroup)?.removeView(wv)
                wv.destroy()
            }
        },
    ) }
}

private fun openExternally(view: WebView, uri: Uri) {
    // The scheme is lowercased with ROOT, so "HTTPS" passes; a null scheme returns without doing
    // anything.
    val scheme = uri.scheme?.lowercase(java.util.Locale.ROOT)
    if (scheme != "http" && scheme != "https") return

    runCatching {
        // NEW_TASK lets startActivity work when the view's context is not an Activity. runCatching
        // absorbs the failure when no app can handle the link.
        val intent = android.content.Intent(
            android.content.Intent.ACTION_VIEW,
            uri,
        ).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        view.context.startActivity(intent)
    }
}

/**
 * Registers the bridge under "KoviAds", the same name onRelease removes.
 */
private fun android.webkit.WebView.attachAdBridge(bridge: AdBridge) {
    addJavascriptInterface(bridge, "KoviAds")
}
