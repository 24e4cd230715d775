package com.meldenor.app.account

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollToNode
import backend.User
import androidx.test.core.app.ApplicationProvider
import com.meldenor.app.TestBackend
import com.meldenor.app.downloads.NetworkMonitor
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

const val PASS = "acct-pass-1"
private var users = 0

/** A fresh user of the stub backend, so tests sharing one backend never see each other's data. */
fun newUser(tag: String): User = TestBackend.server.state.let { st ->
    synchronized(st) {
        User(st.nextUserId++, "$tag-${++users}@acct.test", "Zed $tag", PASS).also { st.users += it }
    }
}

/** A POST to the stub backend as another device would send it; returns the envelope's data. */
fun api(path: String, json: String): JsonObject {
    val request = Request.Builder().url(TestBackend.server.baseUrl + path)
        .post(json.toRequestBody("application/json".toMediaType())).build()
    OkHttpClient().newCall(request).execute().use { r ->
        return Json.parseToJsonElement(r.body!!.string()).jsonObject["data"]!!.jsonObject
    }
}

fun ComposeTestRule.waitText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.scrollTo(text: String) = onNode(hasScrollAction()).performScrollToNode(hasText(text))

/**
 * The host's network is up and validated, as on a phone that is online (a signed-in start then goes
 * home, not to the downloads). NetworkMonitor reads it once per process, so its next start reads again.
 */
class OnlineRule : ExternalResource() {
    override fun before() {
        val cm = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        (NetworkMonitor::class.java.getDeclaredField("initialized").apply { isAccessible = true }
            .get(NetworkMonitor) as AtomicBoolean).set(false)
    }
}
