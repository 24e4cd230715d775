package com.meldenor.app

import androidx.test.core.app.ApplicationProvider
import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.data.local.SessionStore
import com.meldenor.app.data.repository.AuthRepository
import backend.StubBackend
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * One stub backend for the whole test run; the app's base-URL setting points at it. The test JVM trusts
 * its HTTPS server's certificate (pom.xml names stubs/backend/tls/trust.p12 as its trust store), as a
 * device trusts the real server's.
 */
object TestBackend {
    val server: StubBackend by lazy {
        StubBackend().start(https = true).also { System.setProperty("kovi.base_url", it.baseUrl) }
    }
}

/**
 * Outer rule of every test that starts the app: the backend is up, the stored session is cleared,
 * and, when [email] is given, that user signs in through the app's own repository before launch.
 */
class BackendRule(private val email: String? = null, private val password: String? = null) : ExternalResource() {
    val server get() = TestBackend.server

    override fun before() {
        server
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        ApiClient.init(context)
        // Robolectric's network is not validated, and the app would start offline on Downloads.
        val cm = context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        runBlocking {
            SessionStore(context).clear()
            if (email != null) {
                AuthRepository().login(email, password!!, "test-device", "Robolectric", force = true).getOrThrow()
            }
        }
    }
}
