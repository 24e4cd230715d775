package com.meldenor.app

import androidx.test.core.app.ApplicationProvider
import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.data.local.SessionStore
import com.meldenor.app.data.repository.AuthRepository
import backend.AdsConfig
import backend.StubBackend
import com.meldenor.app.ads.AdsCenter
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemClock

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

/** A POST to the stub backend as another device (a phone, a TV) sends it; returns the envelope's data. */
fun api(path: String, json: String, token: String? = null): JsonObject {
    val request = Request.Builder().url(TestBackend.server.baseUrl + path)
        .post(json.toRequestBody("application/json".toMediaType()))
        .apply { if (token != null) header("Authorization", "Bearer $token") }.build()
    OkHttpClient().newCall(request).execute().use { r ->
        return Json.parseToJsonElement(r.body!!.string()).jsonObject["data"]!!.jsonObject
    }
}

/** One of the app's API interfaces on a Retrofit of the test's own, reaching [baseUrl] through [client]. */
inline fun <reified T> appApi(baseUrl: String, client: OkHttpClient = OkHttpClient()): T =
    Retrofit.Builder().baseUrl(baseUrl).client(client)
        .addConverterFactory(ApiClient.json.asConverterFactory("application/json".toMediaType()))
        .build().create(T::class.java)

/** Serves [cfg] from ads.php and lets AdsCenter load it again, as on a fresh process. */
fun serveAds(cfg: AdsConfig) {
    TestBackend.server.state.ads = cfg
    for ((field, value) in listOf("loaded" to false, "lastSocialAt" to 0L)) {
        AdsCenter::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, value)
    }
    // Past any start time or cooldown a previous test left in the object.
    ShadowSystemClock.advanceBy(Duration.ofHours(1))
    AdsCenter.dismissSocial()
}
