package com.meldenor.app.ui.viewmodel

import android.content.Context
import android.os.Build
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldenor.app.auth.GoogleAuth
import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.data.repository.ApiException
import com.meldenor.app.data.repository.AuthRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Maps a failure to an auth error: an `ApiException` keeps its code, anything
 *  else becomes a "NETWORK" error; a missing message gets a generic line. */
internal fun Throwable.toUiError(): AuthUi.Error = when (this) {
    is ApiException ->
        AuthUi.Error(code, message ?: "خطأ غير معروف.")
    else ->
        AuthUi.Error("NETWORK", message ?: "فشل الاتصال بالخادم.")
}

/**
 * Auth flow state machine: signup, OTP verification, login, Google sign-in,
 * password reset and logout.
 */
class AuthViewModel(
    private val repo: AuthRepository = AuthRepository(),
) : ViewModel() {

    private val _state = MutableStateFlow<AuthUi>(AuthUi.Idle)
    val state: StateFlow<AuthUi> = _state.asStateFlow()

    /** Email awaiting OTP verification (set after a successful signup). */
    var pendingEmail: String = ""
        private set

    // Resend-OTP state, independent of the main flow.
    private val _resend = MutableStateFlow<ResendUi>(ResendUi.Idle)
    val resend: StateFlow<ResendUi> = _resend.asStateFlow()

    // Device id sent with verify/login requests.
    private val deviceId: String by lazy { ApiClient.sessionStore().getDeviceId() }

    // Device name sent alongside the device id.
    private val deviceName: String by lazy {
        "${Build.MANUFACTURER} ${Build.MODEL}"
    }

    /**
     * Clears only the main flow; resend state, pendingEmail and lastAttempt are kept.
     */
    fun reset() { _state.value = AuthUi.Idle }

    /** Map the backend "limit reached" code to a dedicated UI state; else a normal error. */
    private fun toLoginUi(e: Throwable): AuthUi =
        if (e is ApiException && e.code == "DEVICE_LIMIT_REACHED")
            /**
             * A null message becomes an empty string.
             */
            AuthUi.DeviceLimit(e.message.orEmpty())
        else e.toUiError()

    /** Re-run the last login/google attempt with signOutOthers=true (user opted to replace sessions). */
    private var lastAttempt: (suspend (signOutOthers: Boolean) -> Unit)? = null
    fun continueSigningOutOthers() {
        // Does nothing until a login or Google attempt has been made.
        val attempt = lastAttempt ?: return
        _state.value = AuthUi.Loading
        viewModelScope.launch { attempt(true) }
    }

    /** Sends a password-reset OTP to [email]. On success the screen moves to the reset step. */
    fun forgotPassword(email: String) {
        val e = email.trim()
        // Whitespace-only input counts as empty and never reaches the backend.
        if (e.isEmpty()) { _state.value = AuthUi.Error("INVALID_EMAIL", "اكتب بريدك الإلكتروني أولاً."); return }
        _state.value = AuthUi.Loading
        viewModelScope.launch {
            repo.forgotPassword(e)
                .onSuccess { _state.value = AuthUi.ResetCodeSent(e) }
                .onFailure { _state.value = it.toUiError() }
        }
    }

    /** Verifies the reset [code] and sets a new password. */
    fun resetPassword(email: String, code: String, newPassword: String) {
        // Checked locally before any request: "12345" is rejected, "123456" passes. The password
        // is not trimmed, unlike email and code.
        if (newPassword.length < 6) {
            _state.value = AuthUi.Error("WEAK_PASSWORD", "كلمة المرور يجب أن تكون 6 أحرف على الأقل.")
            return
        }
        _state.value = AuthUi.Loading
        viewModelScope.launch {
            repo.resetPassword(email.trim(), code.trim(), newPassword)
                .onSuccess { _state.value = AuthUi.PasswordReset }
                .onFailure { _state.value = it.toUiError() }
        }
    }

    fun signup(email: String, password: String, name: String, phone: String = "") {
        _state.value = AuthUi.Loading
        viewModelScope.launch {
            // The password is sent untrimmed; pendingEmail is stored trimmed and only after signup
            // succeeds.
            repo.signup(email.trim(), password, name.trim(), phone.trim())
                .onSuccess { pendingEmail = email.trim(); _state.value = AuthUi.SignupSent }
                .onFailure { _state.value = it.toUiError() }
        }
    }

    fun verifyOtp(email: String, code: String) {
        _state.value = AuthUi.Loading
        viewModelScope.launch {
            // The code is sent untrimmed here, unlike in resetPassword.
            repo.verifyOtp(email.trim(), code, deviceId, deviceName)
                .onSuccess { _state.value = AuthUi.OtpVerified }
                .onFailure { _state.value = it.toUiError() }
        }
    }

    fun login(email: String, password: String) {
        _state.value = AuthUi.Loading
        suspend fun attempt(signOutOthers: Boolean) {
            repo.login(email.trim(), password, deviceId, deviceName, signOutOthers)
                .onSuccess { _state.value = AuthUi.LoginSuccess }
                .onFailure { e ->
                    if (e is ApiException && e.code == "NOT_VERIFIED") {
                        // The resend result is ignored; the screen moves to verification even if
                        // the new code was not sent.
                        repo.resendOtp(email.trim())
                        _state.value = AuthUi.NeedsVerification(email.trim())
                    } else _state.value = toLoginUi(e)
                }
        }
        // Stores the closure over this email and password so continueSigningOutOthers can replay
        // the same credentials with signOutOthers=true; each new login call replaces it.
        lastAttempt = ::attempt
        viewModelScope.launch { attempt(signOutOthers = false) }
    }

    /**
     * Google sign-in: obtains an ID token via [GoogleAuth] and exchanges it with the backend.
     */
    fun googleSignIn(context: Context) {
        // Checked before switching to Loading, so no spinner shows when Google sign-in is
        // unavailable.
        if (!GoogleAuth.available) {
            _state.value = AuthUi.Error(
                "GOOGLE",
                "الدخول بحساب Google غير متاح الآن — استعمل بريدك وكلمة المرور.",
            )
            return
        }
        _state.value = AuthUi.Loading
        viewModelScope.launch {
            runCatching { GoogleAuth.idToken(context) }
                .onSuccess { idToken ->
                    suspend fun attempt(signOutOthers: Boolean) {
                        repo.googleSignIn(idToken, deviceId, deviceName, signOutOthers)
                            .onSuccess { _state.value = AuthUi.LoginSuccess }
                            .onFailure { _state.value = toLoginUi(it) }
                    }
                    // Set only once an ID token is obtained, so a replay reuses this token without
                    // reopening the account picker.
                    lastAttempt = ::attempt
                    attempt(signOutOthers = false)
                }
                .onFailure { e ->
                    _state.value = when (e) {
                        // User dismissed the account picker — not an error worth shouting about.
                        is GetCredentialCancellationException -> AuthUi.Idle
                        else -> AuthUi.Error(
                            "GOOGLE",
                            e.message ?: "تعذّر الدخول بحساب Google.",
                        )
                    }
                }
        }
    }

    /** Resends the verification OTP; ignored while a resend is already in flight. */
    fun resendOtp(email: String) {
        // Blocks duplicate sends only while one is in flight; after Sent or Error another resend
        // is allowed.
        if (_resend.value is ResendUi.Sending) return
        _resend.value = ResendUi.Sending
        viewModelScope.launch {
            repo.resendOtp(email.trim())
                .onSuccess { _resend.value = ResendUi.Sent }
                .onFailure { _resend.value = ResendUi.Error(it.toUiError().message) }
        }
    }

    fun logout(onDone: () -> Unit) {
        // onDone runs only after repo.logout() returns, inside viewModelScope.
        viewModelScope.launch { repo.logout(); onDone() }
    }
}
