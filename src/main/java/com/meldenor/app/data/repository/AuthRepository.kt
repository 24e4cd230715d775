/*
 * Wraps the authentication endpoints of AuthApi in suspend functions that return Result values,
 * all routed through the private apiCall helper. Calls that yield tokens (OTP verification,
 * password login, Google sign-in and a completed pairing poll) store them with the user in
 * SessionStore and then ask SupportCenter to refresh. Signup stores a challenge id per email,
 * which verifyOtp and resendOtp later read back and send, so signup has to run first for a
 * challenge to be present. Logout reads the user id and refresh token before it clears the
 * session.
 */
package com.meldenor.app.data.repository

import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.data.api.AuthApi
import com.meldenor.app.data.api.dto.ApiEnvelope
import com.meldenor.app.data.api.dto.ForgotPasswordRequest
import com.meldenor.app.data.api.dto.GoogleSignInRequest
import com.meldenor.app.data.api.dto.LoginRequest
import com.meldenor.app.data.api.dto.LogoutRequest
import com.meldenor.app.data.api.dto.MessageResponse
import com.meldenor.app.data.api.dto.PairApproveRequest
import com.meldenor.app.data.api.dto.PairApproveResponse
import com.meldenor.app.data.api.dto.PairPollRequest
import com.meldenor.app.data.api.dto.PairPollResponse
import com.meldenor.app.data.api.dto.PairStartRequest
import com.meldenor.app.data.api.dto.PairStartResponse
import com.meldenor.app.data.api.dto.ResendOtpRequest
import com.meldenor.app.data.api.dto.ResetPasswordRequest
import com.meldenor.app.data.api.dto.SignupRequest
import com.meldenor.app.data.api.dto.SignupResponse
import com.meldenor.app.data.api.dto.TokenResponse
import com.meldenor.app.data.api.dto.VerifyOtpRequest
import com.meldenor.app.data.local.HomeCache
import com.meldenor.app.data.local.SessionStore
import com.meldenor.app.notifications.PushRegistrar
import com.meldenor.app.support.SupportCenter
import java.util.concurrent.CancellationException

/**
 * Both dependencies default to the shared ApiClient instances, so callers can pass their own
 * AuthApi or SessionStore instead.
 */
class AuthRepository(
    private val api: AuthApi = ApiClient.auth,
    private val session: SessionStore = ApiClient.sessionStore(),
) {

    // Unwraps an API envelope; an update-required error raises the update signal,
    // and failures (except cancellation) are mapped to readable errors.
    private inline fun <T> apiCall(block: () -> ApiEnvelope<T>): Result<T> =
        runCatching {
            val envelope = block()
            // A response counts as success only when ok is true and data is non-null; an ok
            // envelope with null data still falls into the error branch and throws.
            if (envelope.ok && envelope.data != null) {
                envelope.data
            } else {
                val error = envelope.error
                // Only this code sets the global UpdateSignal flag, and the ApiException below is
                // thrown either way, so the caller still receives a failure.
                if (error?.code == "APP_UPDATE_REQUIRED") {
                    UpdateSignal.required.value = true
                }
                // Missing error fields fall back to the code UNKNOWN and a fixed fallback message.
                throw ApiException(
                    error?.code ?: "UNKNOWN",
                    error?.message ?: "\u062d\u062f\u062b \u062e\u0637\u0623 \u063a\u064a\u0631 \u0645\u062a\u0648\u0642\u0639.",
                )
            }
        }.fold(
            onSuccess = { Result.success(it) },
            onFailure = { e ->
                if (e is CancellationException) throw e
                Result.failure(e.readable())
            },
        )

    /**
     * A blank phone is sent as null. On success the returned challengeId is saved under this
     * email, for later use by verifyOtp and resendOtp.
     */
    suspend fun signup(email: String, password: String, name: String, phone: String? = null): Result<SignupResponse> =
        apiCall { api.signup(SignupRequest(email, password, name, phone?.ifBlank { null })) }.onSuccess { data ->
            session.saveSignupChallenge(email, data.challengeId)
        }

    suspend fun verifyOtp(email: String, code: String, deviceId: String, deviceName: String): Result<TokenResponse> =
        apiCall { api.verifyOtp(VerifyOtpRequest(email, code, deviceId, deviceName, session.signupChallenge(email))) }.onSuccess { data ->
            data.user?.let { session.save(data.accessToken, data.refreshToken, it) }
            // The session is saved only when the response carries a user, but refreshSoon runs on
            // every success, with or without a user; login and googleSignIn follow the same
            // pattern.
            SupportCenter.refreshSoon()
        }

    suspend fun login(email: String, password: String, deviceId: String, deviceName: String, force: Boolean = false): Result<TokenResponse> =
        apiCall { api.login(LoginRequest(email, password, deviceId, deviceName, force)) }.onSuccess { data ->
            data.user?.let { session.save(data.accessToken, data.refreshToken, it) }
            SupportCenter.refreshSoon()
        }

    /**
     * Sends the fixed device type "phone" with the Google id token, and passes force through
     * unchanged, as login does.
     */
    suspend fun googleSignIn(idToken: String, deviceId: String, deviceName: String, force: Boolean = false): Result<TokenResponse> =
        apiCall { api.google(GoogleSignInRequest(idToken, deviceId, deviceName, "phone", force)) }.onSuccess { data ->
            data.user?.let { session.save(data.accessToken, data.refreshToken, it) }
            SupportCenter.refreshSoon()
        }

    /**
     * Sends the challenge that signup stored for this email; purpose defaults to "signup".
     */
    suspend fun resendOtp(email: String, purpose: String = "signup"): Result<SignupResponse> = apiCall {
        api.resendOtp(ResendOtpRequest(email, purpose, session.signupChallenge(email)))
    }

    suspend fun forgotPassword(email: String): Result<SignupResponse> = apiCall {
        api.forgotPassword(ForgotPasswordRequest(email))
    }

    /**
     * Neither forgotPassword nor resetPassword reads or writes the session.
     */
    suspend fun resetPassword(email: String, code: String, newPassword: String): Result<MessageResponse> = apiCall {
        api.resetPassword(ResetPasswordRequest(email, code, newPassword))
    }

    suspend fun pairStart(deviceId: String, deviceName: String): Result<PairStartResponse> = apiCall {
        api.pairStart(PairStartRequest(deviceId, deviceName))
    }

    /**
     * A poll saves tokens only when both accessToken and user are present; otherwise the response
     * is returned with the session unchanged.
     */
    suspend fun pairPoll(code: String, deviceId: String, force: Boolean = false): Result<PairPollResponse> =
        apiCall { api.pairPoll(PairPollRequest(code, deviceId, force)) }.onSuccess { poll ->
            if (poll.accessToken != null && poll.user != null) {
                session.save(poll.accessToken, poll.refreshToken, poll.user)
                SupportCenter.refreshSoon()
            }
        }

    suspend fun pairApprove(code: String): Result<PairApproveResponse> = apiCall {
        api.pairApprove(PairApproveRequest(code))
    }

    suspend fun logout() {
        val userId = session.getUser()?.id

        // Context may be null; the session and cache are still cleared.
        ApiClient.context()?.let { ctx ->
            runCatching { PushRegistrar.unregister(ctx) }
        }

        // The server logout is attempted only when a refresh token exists, and any failure is
        // swallowed, so the local session and cache are cleared regardless.
        session.getRefreshToken()?.let {
            runCatching { api.logout(LogoutRequest(it)) }
        }

        session.clear()
        // Uses the userId captured at the top, because the session has already been cleared by
        // this point.
        HomeCache.clear(userId)
    }
}
