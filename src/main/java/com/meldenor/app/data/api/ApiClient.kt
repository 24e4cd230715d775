package com.meldenor.app.data.api

import android.content.Context
import android.os.Build
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.meldenor.app.data.api.dto.RefreshRequest
import com.meldenor.app.data.api.dto.TokenResponse
import com.meldenor.app.data.local.SessionStore
import java.util.concurrent.TimeUnit
import kotlin.jvm.Volatile
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.HttpException
import retrofit2.Retrofit

/**
 * Manual OkHttp + Retrofit client.
 *
 * Interceptor chain (executed in order):
 * 1. [authInterceptor] — Adds `X-App-Version` and injects
 *    `Authorization: Bearer <token>` for requests that need authentication.
 *    Anonymous endpoints (login/signup/verify_otp/resend_otp/reset_password/
 *    refresh/pairing/app info) are sent without credentials.
 * 2. [refreshInterceptor] — On 401 from a non-anonymous endpoint, renews the
 *    access token through [refreshApi] and retries the original request once
 *    with the new token. If the refresh is explicitly rejected, the session is
 *    cleared via [SessionStore.clearIfAccessToken].
 * 3. [loggingInterceptor] — HTTP logging at BASIC level.
 */
object ApiClient {

    const val BASE_URL = "https://streaming-backend.example/"

    /**
     * The server the clients talk to: [BASE_URL] unless the `kovi.base_url` setting (a system
     * property, read when the clients are first built) points elsewhere.
     */
    val baseUrl: String
        get() = System.getProperty("kovi.base_url")?.takeIf { it.isNotBlank() } ?: BASE_URL

    /**
     * Endpoints sent without Authorization that never trigger token refresh
     * on 401 (auth flow itself — login, signup, OTP verify, etc.).
     */
    private val REFRESH_EXEMPT_ENDPOINTS = listOf(
        "/api/auth/login.php",
        "/api/auth/signup.php",
        "/api/auth/verify_otp.php",
        "/api/auth/resend_otp.php",
        "/api/auth/forgot_password.php",
        "/api/auth/reset_password.php",
        "/api/auth/refresh.php",
        "/api/auth/pair_start.php",
        "/api/auth/pair_poll.php",
        "/api/app/version.php",
        "/api/app/ads.php",
    )

    /**
     * Cached application context, set by [init].
     */
    @Volatile
    private var appContext: Context? = null

    /**
     * Version code of the installed app, sent as `X-App-Version`
     * (0 if it could not be read).
     */
    @Volatile
    internal var appVersionCode: Int = 0
        private set

    /** Session store, created in [init]. */
    @Volatile
    private var sessionStore: SessionStore? = null

    /**
     * JSON config shared by every converter instance. With
     * `explicitNulls = false` null properties are omitted when encoding and
     * missing ones decode as null.
     */
    val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        // With coerceInputValues, a null for a non-nullable property that has a default, or an
        // unknown enum value, decodes as the default.
        coerceInputValues = true
    }

    /** Retrofit instance — built lazily on first use. */
    private val retrofit: Retrofit by lazy {
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }

        // Inject Authorization for authenticated endpoints only. Anonymous
        // endpoints are sent without credentials even after login.
        val authInterceptor = Interceptor { chain ->
            val request = chain.request()
            val endpoint = request.url.encodedPath
            // The match uses endsWith on the encoded path, so any path ending in a listed entry is
            // treated as anonymous.
            val isExempt = REFRESH_EXEMPT_ENDPOINTS.any { endpoint.endsWith(it) }
            val newRequest = request.newBuilder().apply {
                // The header is omitted when the version code could not be read (0).
                if (appVersionCode > 0) header("X-App-Version", appVersionCode.toString())
                if (!isExempt) {
                    // This blocks the OkHttp call thread while the token is read.
                    val token = runBlocking { sessionStore().getAccessToken() }
                    if (!token.isNullOrBlank()) {
                        header("Authorization", "Bearer $token")
                    }
                }
            }.build()
            chain.proceed(newRequest)
        }

        // Catch 401 on NON-refresh-exempt endpoints → refresh + retry once.
        val refreshInterceptor = Interceptor { chain ->
            val originalRequest = chain.request()
            val response = chain.proceed(originalRequest)

            val endpoint = originalRequest.url.encodedPath
            val isRefreshExempt = REFRESH_EXEMPT_ENDPOINTS.any { endpoint.endsWith(it) }

            if (response.code == 401 && !isRefreshExempt) {
                // Pass the access token we actually sent so that concurrent
                // 401s can agree on one refresh (see renewAccessToken).
                val staleBearer = originalRequest.header("Authorization")
                    ?.removePrefix("Bearer ")
                when (val renewal = runBlocking { renewAccessToken(staleBearer) }) {
                    is Renewal.Fresh -> {
                        // The 401 response is closed before the retry so its connection is not
                        // leaked.
                        response.close()
                        val retryRequest = originalRequest.newBuilder()
                            .header("Authorization", "Bearer ${renewal.token}")
                            .build()
                        // The retry happens only once. A second 401 is returned as is, because
                        // this interceptor does not loop.
                        chain.proceed(retryRequest)
                    }
                    // The refresh endpoint rejected the session (401/403) →
                    // clear it if it still holds the stale token.
                    Renewal.Rejected -> {
                        runBlocking {
                            staleBearer?.let { sessionStore().clearIfAccessToken(it) }
                        }
                        // The original 401 response goes back to the caller unchanged.
                        response
                    }
                    // Refresh failed without an explicit rejection.
                    // Preserve the session and let the current request fail.
                    Renewal.Unavailable -> response
                }
            } else {
                response
            }
        }

        val dispatcher = Dispatcher().apply {
            // These limits only apply to enqueued (asynchronous) calls.
            maxRequests = 32
            maxRequestsPerHost = 12
        }

        // The call timeout covers the whole call, including the refresh round trip and the retry
        // made inside refreshInterceptor.
        val okHttpClient = OkHttpClient.Builder()
            .dispatcher(dispatcher)
            .addInterceptor(authInterceptor)
            .addInterceptor(refreshInterceptor)
            .addInterceptor(loggingInterceptor)
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .callTimeout(75, TimeUnit.SECONDS)
            .build()

        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(
                json.asConverterFactory("application/json".toMediaType())
            )
            .build()
    }

    /**
     * Auth API instance.
     */
    val auth: AuthApi by lazy {
        // Use the same Retrofit instance.
        retrofit.create(AuthApi::class.java)
    }

    /**
     * Content API instance.
     */
    val content: ContentApi by lazy {
        retrofit.create(ContentApi::class.java)
    }

    /**
     * User API instance.
     */
    val user: UserApi by lazy {
        retrofit.create(UserApi::class.java)
    }

    /**
     * Returns the cached app context, or null if [init] has not been called.
     */
    fun context(): Context? = appContext

    /**
     * Initialises the client with the given application context.
     *
     * Must be called from Application or MainActivity onCreate before any
     * API call. Caches the application context and creates [SessionStore].
     *
     * @param appContext An [android.app.Activity] or [android.app.Application]
     *   context (it stores [Context.getApplicationContext] internally).
     */
    fun init(appContext: Context) {
        // The application context is stored so that an Activity passed here is not retained.
        ApiClient.appContext = appContext.applicationContext
        sessionStore = SessionStore(appContext.applicationContext)
        // If reading the package info fails, the value falls back to 0 and X-App-Version is not
        // sent. longVersionCode is truncated to Int.
        appVersionCode = runCatching {
            appContext.applicationContext.packageManager
                .getPackageInfo(appContext.applicationContext.packageName, 0)
                .let { info -> if (Build.VERSION.SDK_INT >= 28) info.longVersionCode.toInt() else info.versionCode }
        }.getOrDefault(0)
    }

    /** Returns the session store, throwing if [init] was not called. */
    fun sessionStore(): SessionStore {
        // Throws IllegalStateException when init has not run.
        return sessionStore
            ?: error("ApiClient.init(context) was not called from Application/MainActivity.onCreate")
    }

    /** Separate Retrofit for refresh (no auth interceptors, avoids recursion). */
    private val refreshApi: AuthApi by lazy {
        // This client has no auth or refresh interceptors, so a 401 from refresh.php reaches
        // renewSnapshot as an HttpException instead of recursing into another refresh.
        val okHttp = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                    .header("X-Refresh-Rotation", "1")
                    .apply {
                        if (appVersionCode > 0) header("X-App-Version", appVersionCode.toString())
                    }
                    .build()
                chain.proceed(request)
            }
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .callTimeout(45, TimeUnit.SECONDS)
            .build()
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttp)
            .addConverterFactory(
                json.asConverterFactory("application/json".toMediaType()),
            )
            .build()
            .create(AuthApi::class.java)
    }

    /**
     * Serializes token renewal.
     */
    private val refreshLock = Mutex()

    sealed interface Renewal {
        data class Fresh(val token: String) : Renewal
        data object Rejected : Renewal
        data object Unavailable : Renewal
    }

    private suspend fun renewAccessToken(
        staleToken: String?,
    ): Renewal = refreshLock.withLock {
        val store = sessionStore()
        renewSnapshot(
            staleToken = staleToken,
            snapshot = store.getTokenSnapshot(),
            requestRefresh = { refresh ->
                refreshApi.refresh(RefreshRequest(refreshToken = refresh)).data
            },
            applyRefresh = { refresh, data ->
                store.applyRefresh(
                    expectedRefreshToken = refresh,
                    accessToken = data.accessToken,
                    refreshToken = data.refreshToken,
                    user = data.user,
                )
            },
        )
    }

    internal suspend fun renewSnapshot(
        staleToken: String?,
        snapshot: SessionStore.TokenSnapshot,
        requestRefresh: suspend (String) -> TokenResponse?,
        applyRefresh: suspend (String, TokenResponse) -> Boolean,
    ): Renewal {
        // Another caller already replaced the token this request sent. The current token is reused
        // only when SessionIdentity.same accepts it against the stale one; otherwise the request
        // fails without a second refresh.
        snapshot.accessToken?.takeIf(String::isNotBlank)?.let { current ->
            if (current != staleToken) {
                return if (SessionIdentity.same(staleToken, current)) Renewal.Fresh(current)
                else Renewal.Unavailable
            }
        }

        // With no refresh token stored, the session cannot be renewed, so this counts as a
        // rejection and the interceptor clears the session.
        val refresh = snapshot.refreshToken?.takeIf(String::isNotBlank)
            ?: return Renewal.Rejected
        // Only an HTTP error status can reject the session. Network failures, other exceptions and
        // a missing data body all keep the session.
        val response = try {
            requestRefresh(refresh)
        } catch (exception: HttpException) {
            return classifyRefreshFailure(exception.code())
        } catch (_: Exception) {
            return Renewal.Unavailable
        } ?: return Renewal.Unavailable
        val newAccess = response.accessToken
        // A new token that SessionIdentity.same does not match with the stale one is neither
        // stored nor used.
        if (newAccess.isNullOrBlank() || !SessionIdentity.same(staleToken, newAccess)) {
            return Renewal.Unavailable
        }
        // If the store declines the update, the new token is not returned, so the retry never uses
        // a token the store did not keep.
        if (!applyRefresh(refresh, response)) return Renewal.Unavailable
        return Renewal.Fresh(newAccess)
    }

    /** Only an explicit authorization rejection may end the session. */
    internal fun classifyRefreshFailure(statusCode: Int): Renewal = when (statusCode) {
        // Any other status, such as 5xx or 429, leaves the session in place.
        401, 403 -> Renewal.Rejected
        else -> Renewal.Unavailable
    }
}
