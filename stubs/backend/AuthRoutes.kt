// Stand-in for the app's backend, for tests and local runs; not the real server.
// This file: /api/auth/* (signup + OTP, login, password reset, refresh with rotation, logout, Google,
// TV pairing). Google sign-in is a stand-in: google.php does not ask Google to verify the ID token; it
// base64url-decodes the token's payload (a JWT-shaped "header.payload.signature") and reads its "email"
// claim (and "name", "aud", "exp" if present). OTP and reset codes are printed to the log instead of
// being e-mailed; tests read them with StubBackend.otpFor / resetCodeFor.
package backend

import java.time.Duration
import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
private const val PAIR_ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"

fun avatarLetter(u: User): String = (u.name.trim().firstOrNull() ?: u.email.firstOrNull() ?: '?').uppercase()

/** UserDto as stored by the app (only id is read; the rest is for the screens and for tests). */
internal fun StubBackend.userJson(u: User) = obj(
    "id" to u.id, "name" to u.name, "email" to u.email, "phone" to u.phone, "avatar_url" to u.avatarUrl,
    "avatar_letter" to avatarLetter(u), "subscription_tier" to effectiveTier(u),
    "subscription_expires_at" to u.subscriptionExpiresAt, "is_subscriber" to state.isSubscriber(u, now()),
    "is_agent" to u.isAgent, "is_verified" to u.verified,
)

/** The tier the app is told: the stored tier while the subscription runs, "free" otherwise. */
internal fun StubBackend.effectiveTier(u: User) = if (state.isSubscriber(u, now())) u.subscriptionTier else "free"

internal fun StubBackend.activeSessions(userId: Int) =
    state.sessions.filter { it.userId == userId && !it.revoked && it.refreshExpiresAt.isAfter(now()) }

/** DEVICE_LIMIT_REACHED when the user already has max_sessions other sessions; force signs those out. */
internal fun StubBackend.checkDeviceLimit(u: User, deviceId: String, force: Boolean) {
    val others = activeSessions(u.id).filter { it.deviceId != deviceId }
    if (others.size < state.settings.maxSessions) return
    if (!force) fail(409, "DEVICE_LIMIT_REACHED",
        "هذا الحساب مسجّل على ${others.size} أجهزة، وهو الحدّ الأقصى. تابع لتسجيل الخروج من الأجهزة الأخرى.")
    others.forEach { it.revoked = true }
}

/** New session for this device (an older session of the same device is replaced); returns TokenResponse. */
internal fun StubBackend.newSession(u: User, deviceId: String, deviceName: String, kind: String = "phone"): JsonObject {
    state.sessions.filter { it.userId == u.id && it.deviceId == deviceId && !it.revoked }.forEach { it.revoked = true }
    val t = now()
    val s = Session(state.nextSessionId++, u.id, deviceId, deviceName.ifBlank { "Device" }, kind, "rt_" + randomToken(),
        t.plus(Duration.ofDays(state.settings.refreshTtlDays)), t, t)
    state.sessions += s
    return tokens(u, s)
}

internal fun StubBackend.tokens(u: User, s: Session) = obj(
    "access_token" to accessToken(u, s), "refresh_token" to s.refreshToken, "token_type" to "Bearer",
    "expires_in" to accessTtlSeconds, "session_id" to s.id, "user" to userJson(u),
)

private fun StubBackend.issueOtp(email: String): Challenge {
    val c = state.otps[email]
    val code = randomDigits()
    val exp = now().plusSeconds(state.settings.otpTtlSeconds)
    // The challenge id stays the same across resends (the app does not store the resent one).
    val ch = c?.apply { this.code = code; expiresAt = exp; attempts = 0 } ?: Challenge("ch_" + randomToken(12), email, code, exp)
    state.otps[email] = ch
    println("stub backend: signup OTP for $email is $code")
    return ch
}

private fun StubBackend.signupReply(ch: Challenge, next: String) =
    obj("email" to ch.email, "expires_in" to state.settings.otpTtlSeconds.toInt(), "next" to next, "challenge_id" to ch.id)

/** The answer to a reset-code request, the same whether or not the email has an account. */
private fun StubBackend.resetReply(email: String) =
    obj("email" to email, "expires_in" to state.settings.otpTtlSeconds.toInt(), "next" to "reset_password")

/** Checks a code against a challenge; wrong codes count, and after 5 the challenge must be renewed. */
private fun StubBackend.checkCode(ch: Challenge?, code: String) {
    if (ch == null) fail(422, "INVALID_CODE", "No code was requested for this email. Ask for a new one.")
    if (ch.expiresAt.isBefore(now())) fail(422, "CODE_EXPIRED", "The code has expired. Ask for a new one.")
    if (ch.attempts >= 5) fail(429, "TOO_MANY_ATTEMPTS", "Too many wrong codes. Ask for a new one.")
    if (ch.code != code) { ch.attempts++; fail(422, "INVALID_CODE", "The code is not correct.") }
}

internal fun StubBackend.authRoutes() {
    route("POST", "/api/auth/signup.php", auth = false) {
        val email = need("email").lowercase()
        val password = str("password") ?: ""
        val name = need("name")
        if (!EMAIL.matches(email)) fail(422, "INVALID_EMAIL", "Enter a valid email address.")
        if (password.length < 6) fail(422, "WEAK_PASSWORD", "The password must have at least 6 characters.")
        val existing = state.userByEmail(email)
        if (existing != null && existing.verified) fail(409, "EMAIL_TAKEN", "An account with this email already exists.")
        val u = existing ?: User(state.nextUserId++, email, name, password, verified = false).also { state.users += it }
        u.name = name; u.password = password; u.phone = str("phone") ?: u.phone
        signupReply(issueOtp(email), "verify_otp")
    }

    route("POST", "/api/auth/verify_otp.php", auth = false) {
        val email = need("email").lowercase()
        val ch = state.otps[email]
        val challengeId = str("challenge_id")
        if (ch != null && challengeId != null && challengeId != ch.id) fail(422, "INVALID_CHALLENGE", "This code belongs to another request. Ask for a new one.")
        checkCode(ch, str("code") ?: "")
        val u = state.userByEmail(email) ?: fail(404, "NOT_FOUND", "No account with this email.")
        state.otps.remove(email)
        u.verified = true
        newSession(u, need("device_id"), str("device_name") ?: "")
    }

    route("POST", "/api/auth/resend_otp.php", auth = false) {
        val email = need("email").lowercase()
        val purpose = str("purpose") ?: "signup"
        val u = state.userByEmail(email)
        if (purpose != "signup") {
            if (u != null) issueReset(email)
            return@route resetReply(email)
        }
        if (u == null) fail(404, "NOT_FOUND", "No account with this email. Sign up first.")
        if (u.verified) fail(409, "ALREADY_VERIFIED", "This email is already verified. Sign in.")
        signupReply(issueOtp(email), "verify_otp")
    }

    route("POST", "/api/auth/login.php", auth = false) {
        val email = need("email").lowercase()
        val u = state.userByEmail(email)
        if (u == null || u.password != (str("password") ?: "")) fail(401, "INVALID_CREDENTIALS", "Wrong email or password.")
        if (!u.verified) fail(403, "NOT_VERIFIED", "Verify your email first; we sent you a code.")
        val deviceId = need("device_id")
        checkDeviceLimit(u, deviceId, bool("force"))
        newSession(u, deviceId, str("device_name") ?: "")
    }

    route("POST", "/api/auth/forgot_password.php", auth = false) {
        val email = need("email").lowercase()
        if (!EMAIL.matches(email)) fail(422, "INVALID_EMAIL", "Enter a valid email address.")
        // Unknown emails get the same answer, so the endpoint does not reveal who has an account.
        if (state.userByEmail(email) != null) issueReset(email)
        resetReply(email)
    }

    route("POST", "/api/auth/reset_password.php", auth = false) {
        val email = need("email").lowercase()
        val password = str("password") ?: ""
        checkCode(state.resetCodes[email], str("code")?.trim() ?: "")
        if (password.length < 6) fail(422, "WEAK_PASSWORD", "The password must have at least 6 characters.")
        val u = state.userByEmail(email) ?: fail(404, "NOT_FOUND", "No account with this email.")
        u.password = password
        state.resetCodes.remove(email)
        // A new password signs out every session.
        state.sessions.filter { it.userId == u.id }.forEach { it.revoked = true }
        obj("message" to "Password changed. Sign in with the new password.")
    }

    route("POST", "/api/auth/refresh.php", auth = false) {
        val rt = need("refresh_token")
        val s = state.sessions.firstOrNull { it.refreshToken == rt }
        if (s == null || s.revoked || s.refreshExpiresAt.isBefore(now())) fail(401, "INVALID_REFRESH", "The session has ended. Sign in again.")
        val u = state.user(s.userId) ?: fail(401, "INVALID_REFRESH", "The session has ended. Sign in again.")
        s.refreshToken = "rt_" + randomToken()
        s.lastSeen = now()
        tokens(u, s)
    }

    route("POST", "/api/auth/logout.php") {
        val rt = str("refresh_token")
        val target = state.sessions.firstOrNull { rt != null && it.refreshToken == rt && it.userId == user.id } ?: session
        target?.revoked = true
        obj("message" to "Signed out.")
    }

    // Not exempt in the app (it sends a Bearer token when one is stored) but needs none; never answers 401.
    route("POST", "/api/auth/google.php", auth = false) {
        val token = need("id_token")
        val claims = runCatching {
            Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(token.split('.')[1].trimEnd('=')))).jsonObject
        }.getOrElse { fail(422, "INVALID_GOOGLE_TOKEN", "The Google token could not be read.") }
        val email = claims["email"]?.jsonPrimitive?.content?.trim()?.lowercase()
        if (email == null || !EMAIL.matches(email)) fail(422, "INVALID_GOOGLE_TOKEN", "The Google token has no email.")
        val aud = claims["aud"]?.jsonPrimitive?.content
        val clientId = state.appVersion.googleClientId
        if (aud != null && clientId.isNotBlank() && aud != clientId) fail(422, "INVALID_GOOGLE_TOKEN", "The Google token is for another app.")
        val exp = claims["exp"]?.jsonPrimitive?.longOrNull
        if (exp != null && exp < now().epochSecond) fail(422, "INVALID_GOOGLE_TOKEN", "The Google token has expired.")
        val name = claims["name"]?.jsonPrimitive?.content ?: email.substringBefore('@')
        val u = state.userByEmail(email)
            ?: User(state.nextUserId++, email, name, "google:" + randomToken()).also { state.users += it }
        u.verified = true
        state.otps.remove(email)
        val deviceId = need("device_id")
        checkDeviceLimit(u, deviceId, bool("force"))
        newSession(u, deviceId, str("device_name") ?: "")
    }

    route("POST", "/api/auth/pair_start.php", auth = false) {
        val deviceId = need("device_id")
        state.pairCodes.values.removeIf { it.expiresAt.isBefore(now()) || (it.deviceId == deviceId && it.approvedBy == null) }
        var code: String
        do code = randomChars(8, PAIR_ALPHABET)
        while (code in state.pairCodes)
        val ttl = state.settings.pairTtlSeconds
        state.pairCodes[code] = PairCode(code, deviceId, str("device_name") ?: "TV", now().plusSeconds(ttl))
        obj("code" to code, "qr_payload" to "${base}pair?code=$code", "expires_in" to ttl.toInt())
    }

    route("POST", "/api/auth/pair_poll.php", auth = false) {
        val p = state.pairCodes[need("code").uppercase()]
        if (p == null || p.deviceId != need("device_id")) fail(404, "PAIR_NOT_FOUND", "Unknown code. A new code will be shown.")
        if (p.used) fail(410, "PAIR_USED", "This code was already used.")
        if (p.expiresAt.isBefore(now())) fail(410, "PAIR_EXPIRED", "The code has expired. A new code will be shown.")
        val u = state.user(p.approvedBy) ?: return@route obj("status" to "pending")
        if (!state.isSubscriber(u, now())) fail(403, "SUBSCRIPTION_REQUIRED", "الدخول على التلفاز يتطلّب اشتراكاً فعّالاً. اشترك من تطبيق KOVI على جوالك ثم امسح الرمز من جديد.")
        checkDeviceLimit(u, p.deviceId, bool("force"))
        p.used = true
        JsonObject(newSession(u, p.deviceId, p.deviceName, "tv") + obj("status" to "approved"))
    }

    route("POST", "/api/auth/pair_approve.php") {
        val p = state.pairCodes[need("code").uppercase()]
        if (p == null || p.used) fail(404, "PAIR_NOT_FOUND", "This code is not valid. Check the code on the TV.")
        if (p.expiresAt.isBefore(now())) fail(410, "PAIR_EXPIRED", "This code has expired. Show a new code on the TV.")
        if (!state.isSubscriber(user, now())) fail(403, "SUBSCRIPTION_REQUIRED", "الدخول على التلفاز والكمبيوتر يتطلّب اشتراكاً فعّالاً.")
        p.approvedBy = user.id
        obj("approved" to true, "device_name" to p.deviceName)
    }
}

private fun StubBackend.issueReset(email: String) {
    val code = randomDigits()
    state.resetCodes[email] = Challenge("rs_" + randomToken(12), email, code, now().plusSeconds(state.settings.otpTtlSeconds))
    println("stub backend: password reset code for $email is $code")
}
