// Stand-in for the app's backend (ApiClient.BASE_URL https://streaming-backend.example/), for tests and
// local runs; not the real server. It serves every endpoint of data/api/*Api.kt on
// 127.0.0.1 (port 0 = ephemeral), from in-memory state seeded by stubs/backend/seed.json, plus the media
// it names (Media.kt). Stand-ins, not rebuilt: billing (a payment request stays "pending"; nothing
// activates it), Google's ID-token check (google.php only decodes the JWT payload's "email" claim, see
// AuthRoutes.kt), e-mail delivery (OTP and reset codes go to the log and to otpFor/resetCodeFor),
// Firebase delivery (push tokens are only stored), ad servers and video streams (Media.kt).
// This file: server start/stop, optional HTTPS, routing, the JSON envelope, access tokens.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsExchange
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/** An error answer: `{"ok":false,"error":{"code","message"}}` with this HTTP status. */
class ApiError(val status: Int, val code: String, message: String) : RuntimeException(message)

fun fail(status: Int, code: String, message: String): Nothing = throw ApiError(status, code, message)

/** JSON object from pairs; null values are left out (the app decodes with explicitNulls = false). */
fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(pairs.filter { it.second != null }.associate { it.first to js(it.second) })

fun js(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.filter { it.value != null }.associate { it.key.toString() to js(it.value) })
    is Iterable<*> -> JsonArray(v.map(::js))
    else -> error("cannot encode ${v::class}")
}

/** One API request. Body fields are looked up by their snake_case name, then by its camelCase twin. */
class Call(val backend: StubBackend, val ex: HttpExchange) {
    val method: String = ex.requestMethod.uppercase()
    val path: String = ex.requestURI.rawPath
    val query: Map<String, String> = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
        val k = it.substringBefore('='); val v = it.substringAfter('=', "")
        URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
    }
    val bytes: ByteArray by lazy { ex.requestBody.readBytes() }
    val contentType: String get() = ex.requestHeaders.getFirst("Content-Type") ?: ""
    val body: JsonObject by lazy {
        if (bytes.isEmpty() || contentType.startsWith("multipart/")) JsonObject(emptyMap())
        else runCatching { Json.parseToJsonElement(bytes.toString(Charsets.UTF_8)).jsonObject }
            .getOrElse { fail(400, "BAD_JSON", "The request body must be a JSON object.") }
    }
    /** Base URL of the server that received this call (http or https), with a trailing slash. */
    val base: String get() = if (ex is HttpsExchange) backend.httpsBaseUrl!! else backend.baseUrl
    lateinit var user: User
    var session: Session? = null

    private fun raw(k: String): JsonElement? =
        body[k] ?: body[k.replace(Regex("_([a-z])")) { it.groupValues[1].uppercase() }]
    fun str(k: String): String? = (raw(k) as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
    fun int(k: String): Int? = (raw(k) as? JsonPrimitive)?.let { it.intOrNull ?: it.content.toIntOrNull() }
    fun bool(k: String): Boolean = (raw(k) as? JsonPrimitive)?.let { it.booleanOrNull ?: (it.content == "1") } ?: false
    fun need(k: String): String = str(k)?.trim()?.takeIf { it.isNotEmpty() } ?: fail(422, "VALIDATION", "Missing field: $k")
    fun needInt(k: String): Int = int(k) ?: fail(422, "VALIDATION", "Missing or invalid number: $k")
    fun q(k: String): String? = query[k]
    fun qInt(k: String): Int = query[k]?.toIntOrNull() ?: fail(422, "VALIDATION", "Missing or invalid query parameter: $k")
}

private class Route(val auth: Boolean, val handler: Call.() -> Any)

class StubBackend(seedPath: String = "stubs/backend/seed.json") {
    /** Clock used for every expiry and timestamp; a test may replace it. */
    var now: () -> Instant = { Instant.now() }
    val state: BackendState = BackendState.load(seedPath, Instant.now())

    // Read access for tests (the same objects as in [state]).
    val users get() = state.users
    val sessions get() = state.sessions
    val pushTokens get() = state.pushTokens

    /** Access-token lifetime for tokens issued from now on. */
    val accessTtlSeconds: Long get() = state.settings.accessTtlSeconds
    var logRequests = false

    private val key = ByteArray(32).also { SecureRandom().nextBytes(it) }
    private val random = SecureRandom()
    /** Tokens carry the generation they were minted in; [expireAccessTokens] bumps it. */
    @Volatile private var tokenGeneration = 0
    private val routes = HashMap<String, Route>()
    internal val media = Media(this, File(seedPath).absoluteFile.resolveSibling("media"))
    private val tls = File(seedPath).absoluteFile.resolveSibling("tls")

    private var http: HttpServer? = null
    private var https: HttpsServer? = null
    private var pool = newPool()
    private fun newPool() = Executors.newCachedThreadPool { r -> Thread(r, "stub-backend").apply { isDaemon = true } }

    /** e.g. "http://127.0.0.1:PORT/". */
    val baseUrl: String get() = http?.let { "http://127.0.0.1:${it.address.port}/" } ?: error("StubBackend not started")
    /** Set when started with https = true, e.g. "https://127.0.0.1:PORT/" (same handlers). */
    val httpsBaseUrl: String? get() = https?.let { "https://127.0.0.1:${it.address.port}/" }

    init { authRoutes(); contentRoutes(); userRoutes(); supportRoutes() }

    internal fun route(method: String, path: String, auth: Boolean = true, handler: Call.() -> Any) {
        routes["$method $path"] = Route(auth, handler)
    }

    fun start(port: Int = 0, https: Boolean = false): StubBackend {
        val loop = InetAddress.getLoopbackAddress()
        http = HttpServer.create(InetSocketAddress(loop, port), 0).apply {
            createContext("/") { handle(it) }; executor = pool; start()
        }
        if (https) {
            val ctx = makeTls()
            this.https = HttpsServer.create(InetSocketAddress(loop, 0), 0).apply {
                httpsConfigurator = HttpsConfigurator(ctx)
                createContext("/") { handle(it) }; executor = pool; start()
            }
        }
        return this
    }

    fun stop() {
        http?.stop(0); https?.stop(0); http = null; this.https = null
        pool.shutdownNow()
        pool = newPool()
    }

    /** The current signup OTP for this email, or null. */
    fun otpFor(email: String): String? = synchronized(state) { state.otps[email.trim().lowercase()]?.code }
    /** The current password-reset code for this email, or null. */
    fun resetCodeFor(email: String): String? = synchronized(state) { state.resetCodes[email.trim().lowercase()]?.code }
    /** Every access token issued so far now answers 401 (TOKEN_EXPIRED); refresh tokens stay valid. */
    fun expireAccessTokens() { tokenGeneration++ }

    // ---- tokens ----
    private fun b64(b: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(b)
    internal fun hmac(s: String): ByteArray = Mac.getInstance("HmacSHA256").run { init(SecretKeySpec(key, "HmacSHA256")); doFinal(s.toByteArray()) }
    internal fun sign(s: String): String = b64(hmac(s)).take(32)
    internal fun randomToken(bytes: Int = 24): String = ByteArray(bytes).also(random::nextBytes).let(::b64)
    internal fun randomChars(n: Int, alphabet: String): String = (1..n).map { alphabet[random.nextInt(alphabet.length)] }.joinToString("")
    internal fun randomDigits(n: Int = 6): String = randomChars(n, "0123456789")

    /** HS256 JWT: sub = user id, sid = session id, exp; plus iat and gen (generation). */
    internal fun accessToken(u: User, s: Session): String {
        val t = now().epochSecond
        val header = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val payload = b64(obj("sub" to u.id.toString(), "sid" to s.id.toString(), "iat" to t,
            "exp" to t + accessTtlSeconds, "gen" to tokenGeneration, "typ" to "access").toString().toByteArray())
        return "$header.$payload.${b64(hmac("$header.$payload"))}"
    }

    private fun authenticate(c: Call) {
        val header = c.ex.requestHeaders.getFirst("Authorization") ?: fail(401, "UNAUTHORIZED", "Sign in first (no access token).")
        val parts = header.removePrefix("Bearer").trim().split('.')
        if (parts.size != 3 || !MessageDigest.isEqual(b64(hmac("${parts[0]}.${parts[1]}")).toByteArray(), parts[2].toByteArray()))
            fail(401, "UNAUTHORIZED", "Invalid access token.")
        val claims = runCatching { Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(parts[1]))).jsonObject }
            .getOrElse { fail(401, "UNAUTHORIZED", "Invalid access token.") }
        val exp = claims["exp"]?.jsonPrimitive?.longOrNull ?: 0
        val gen = claims["gen"]?.jsonPrimitive?.intOrNull ?: -1
        if (exp <= now().epochSecond || gen < tokenGeneration) fail(401, "TOKEN_EXPIRED", "The access token has expired.")
        val uid = claims["sub"]?.jsonPrimitive?.content?.toIntOrNull()
        val sid = claims["sid"]?.jsonPrimitive?.content?.toIntOrNull()
        val s = state.sessions.firstOrNull { it.id == sid && it.userId == uid && !it.revoked }
            ?: fail(401, "SESSION_REVOKED", "This session was signed out.")
        c.user = state.user(uid) ?: fail(401, "UNAUTHORIZED", "Unknown user.")
        c.session = s.also { it.lastSeen = now() }
    }

    // ---- HTTP plumbing ----
    private fun handle(ex: HttpExchange) {
        try {
            if (ex.requestURI.rawPath.startsWith("/api/")) api(ex) else media.serve(ex)
        } catch (t: Throwable) {
            System.err.println("stub backend: ${ex.requestMethod} ${ex.requestURI}: $t")
            runCatching { sendJson(ex, 500, errorBody("SERVER_ERROR", t.toString())) }
        } finally {
            ex.close()
        }
    }

    internal fun errorBody(code: String, message: String) = obj("ok" to false, "error" to obj("code" to code, "message" to message))

    private fun api(ex: HttpExchange) {
        val c = Call(this, ex)
        val (status, reply) = try {
            val r = routes["${c.method} ${c.path}"]
                ?: if (routes.keys.any { it.endsWith(" ${c.path}") }) fail(405, "METHOD_NOT_ALLOWED", "${c.method} is not allowed here.")
                else fail(404, "NOT_FOUND", "No such endpoint: ${c.path}")
            val sent = ex.requestHeaders.getFirst("X-App-Version")?.toIntOrNull() ?: 0
            if (sent > 0 && sent < state.appVersion.minVersionCode && c.path != "/api/app/version.php")
                fail(426, "APP_UPDATE_REQUIRED", "This version of the app is no longer supported. Please update.")
            val data = synchronized(state) {
                if (r.auth) authenticate(c)
                r.handler(c)
            }
            200 to obj("ok" to true, "data" to data)
        } catch (e: ApiError) {
            e.status to errorBody(e.code, e.message ?: e.code)
        }
        if (logRequests) println("${c.method} ${c.path}${ex.requestURI.rawQuery?.let { "?$it" } ?: ""} -> $status")
        sendJson(ex, status, reply)
    }

    internal fun sendJson(ex: HttpExchange, status: Int, body: JsonElement) =
        send(ex, status, "application/json; charset=utf-8", body.toString().toByteArray())

    internal fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray, headers: Map<String, String> = emptyMap()) {
        ex.responseHeaders.set("Content-Type", type)
        headers.forEach { (k, v) -> ex.responseHeaders.set(k, v) }
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }

    // ---- TLS: a self-signed certificate for 127.0.0.1 in tls/stub.p12 (tls/trust.p12 holds it alone, for
    // the test JVM's trust store), made once with the JDK's keytool:
    //   keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 36500 -dname CN=127.0.0.1
    //     -ext SAN=ip:127.0.0.1,dns:localhost -storetype PKCS12 -keystore stub.p12 -storepass stubpass -keypass stubpass
    private fun makeTls(): SSLContext {
        val ks = KeyStore.getInstance("PKCS12").apply { File(tls, "stub.p12").inputStream().use { load(it, TLS_PASSWORD.toCharArray()) } }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, TLS_PASSWORD.toCharArray()) }
        return SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
    }

    companion object { const val TLS_PASSWORD = "stubpass" }
}
