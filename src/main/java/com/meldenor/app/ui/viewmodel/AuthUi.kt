/*
 * A sealed set of auth screen states, where the cases that carry data keep the email or message
 * the next screen needs.
 */
package com.meldenor.app.ui.viewmodel

/** State of the auth screens. */
sealed class AuthUi {
    data object Idle : AuthUi()
    data object Loading : AuthUi()
    data object SignupSent : AuthUi()
    data class NeedsVerification(val email: String) : AuthUi()
    data object OtpVerified : AuthUi()
    data class ResetCodeSent(val email: String) : AuthUi()
    data object PasswordReset : AuthUi()
    data class DeviceLimit(val message: String) : AuthUi()
    /**
     * Here code is a machine-readable key, kept apart from the message that is shown to the user.
     */
    data class Error(val code: String, val message: String) : AuthUi()
    data object LoginSuccess : AuthUi()
}
