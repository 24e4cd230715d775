/*
 * Declares the Retrofit calls for account and session endpoints. Each call posts a JSON body to a
 * path relative to the Retrofit base URL and suspends until the ApiEnvelope reply is decoded. The
 * calls cover signup with OTP verification, login, password reset, token refresh, logout, Google
 * sign-in and device pairing.
 */
package com.meldenor.app.data.api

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
import com.meldenor.app.data.api.dto.RefreshRequest
import com.meldenor.app.data.api.dto.ResendOtpRequest
import com.meldenor.app.data.api.dto.ResetPasswordRequest
import com.meldenor.app.data.api.dto.SignupRequest
import com.meldenor.app.data.api.dto.SignupResponse
import com.meldenor.app.data.api.dto.TokenResponse
import com.meldenor.app.data.api.dto.VerifyOtpRequest
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthApi {
    /**
     * signup, resendOtp and forgotPassword share the SignupResponse payload. In this interface,
     * only verifyOtp, login, refresh and google return a TokenResponse.
     */
    @POST("api/auth/signup.php") suspend fun signup(@Body body: SignupRequest): ApiEnvelope<SignupResponse>
    @POST("api/auth/verify_otp.php") suspend fun verifyOtp(@Body body: VerifyOtpRequest): ApiEnvelope<TokenResponse>
    @POST("api/auth/resend_otp.php") suspend fun resendOtp(@Body body: ResendOtpRequest): ApiEnvelope<SignupResponse>
    @POST("api/auth/login.php") suspend fun login(@Body body: LoginRequest): ApiEnvelope<TokenResponse>
    @POST("api/auth/forgot_password.php") suspend fun forgotPassword(@Body body: ForgotPasswordRequest): ApiEnvelope<SignupResponse>
    @POST("api/auth/reset_password.php") suspend fun resetPassword(@Body body: ResetPasswordRequest): ApiEnvelope<MessageResponse>
    @POST("api/auth/refresh.php") suspend fun refresh(@Body body: RefreshRequest): ApiEnvelope<TokenResponse>
    @POST("api/auth/logout.php") suspend fun logout(@Body body: LogoutRequest): ApiEnvelope<MessageResponse>
    @POST("api/auth/google.php") suspend fun google(@Body body: GoogleSignInRequest): ApiEnvelope<TokenResponse>

    // Pairing
    @POST("api/auth/pair_start.php") suspend fun pairStart(@Body body: PairStartRequest): ApiEnvelope<PairStartResponse>
    @POST("api/auth/pair_poll.php") suspend fun pairPoll(@Body body: PairPollRequest): ApiEnvelope<PairPollResponse>
    @POST("api/auth/pair_approve.php") suspend fun pairApprove(@Body body: PairApproveRequest): ApiEnvelope<PairApproveResponse>
}
