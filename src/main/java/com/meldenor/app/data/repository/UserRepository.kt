/*
 * Wraps each user-account endpoint of UserApi in a suspend function that returns a Result instead
 * of throwing. Every method follows the same path: call the API, accept the envelope only when it
 * is ok and carries data, and otherwise throw an ApiException inside runCatching. The caught
 * failure is then turned into a Result via readable(), and some methods narrow the payload to one
 * field or to Unit. The only shared state is the UpdateSignal.required flag, which any method may
 * set to true and none here clears.
 */
package com.meldenor.app.data.repository

import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.data.api.UserApi
import com.meldenor.app.data.api.dto.HistoryGroupDto
import com.meldenor.app.data.api.dto.HistoryUpdateRequest
import com.meldenor.app.data.api.dto.LikeRequest
import com.meldenor.app.data.api.dto.MeResponse
import com.meldenor.app.data.api.dto.NotificationsResponse
import com.meldenor.app.data.api.dto.PaymentRequestRequest
import com.meldenor.app.data.api.dto.PaymentRequestResponse
import com.meldenor.app.data.api.dto.PaymentStatusResponse
import com.meldenor.app.data.api.dto.PushTokenRequest
import com.meldenor.app.data.api.dto.WatchlistAddRequest
import com.meldenor.app.data.api.dto.WatchlistItemDto

import java.util.concurrent.CancellationException

/**
 * The UserApi is a constructor parameter defaulting to ApiClient.user, so another implementation
 * can be passed in without changing the methods.
 */
class UserRepository(private val api: UserApi = ApiClient.user) {
    // Each call unwraps the API envelope; an APP_UPDATE_REQUIRED error also raises the update signal.
    // Failures other than cancellation are mapped to readable errors.
    suspend fun me(): Result<MeResponse> = runCatching {
        // Exceptions thrown by the call itself, such as network or parsing errors, are caught by
        // runCatching and reach the fold as failures, just like ApiException.
        val envelope = api.me()
        // Both conditions are required, so an envelope with ok true but null data still takes the
        // error branch; there error may itself be null.
        if (envelope.ok && envelope.data != null) envelope.data
        else {
            // The same error object supplies both the update check and the exception's code and
            // message, so an absent error yields the fallbacks below.
            val error = envelope.error
            // Setting the flag does not stop the failure: the method still throws and returns a
            // failed Result, so callers must handle both. Because the flag is only ever set to
            // true here, a later successful call leaves it raised.
            if (error?.code == "APP_UPDATE_REQUIRED") UpdateSignal.required.value = true
            // Example: an envelope with ok false and error null produces ApiException("UNKNOWN",
            // fixed fallback message). In the fold that follows, runCatching also catches
            // cancellation; rethrowing it lets the coroutine cancel instead of returning a
            // failure, since the coroutine cancellation type is this java.util.concurrent class on
            // the JVM.
            throw ApiException(error?.code ?: "UNKNOWN", error?.message ?: "حدث خطأ غير متوقع.")
        }
    }.fold(
        onSuccess = { Result.success(it) },
        onFailure = {
            if (it is CancellationException) throw it
            Result.failure(it.readable())
        },
    )
    /**
     * Returns only the items list of the payload; map runs only on success, so a failure passes
     * through untouched with its readable error.
     */
    suspend fun watchlist(): Result<List<WatchlistItemDto>> = runCatching {
        val envelope = api.watchlist()
        if (envelope.ok && envelope.data != null) envelope.data
        else {
            val error = envelope.error
            if (error?.code == "APP_UPDATE_REQUIRED") UpdateSignal.required.value = true
            throw ApiException(error?.code ?: "UNKNOWN", error?.message ?: "حدث خطأ غير متوقع.")
        }
    }.fold(
        onSuccess = { Result.success(it) },
        onFailure = {
            if (it is CancellationException) throw it
            Result.failure(it.readable())
        },
    ).map { it.items }
    /**
     * Although the payload is discarded by map { Unit }, the envelope must still carry non-null
     * data. A server reply with ok true and no data therefore becomes a failure.
     */
    suspend fun addToWatchlist(seriesId: Int): Result<Unit> = runCatching {
        val envelope = api.addToWatchlist(WatchlistAddRequest(seriesId))
        if (envelope.ok && envelope.data != null) envelope.data
        else {
            val error = envelope.error
            if (error?.code == "APP_UPDATE_REQUIRED") UpdateSignal.required.value = true
            throw ApiException(error?.code ?: "UNKNOWN", error?.message ?: "حدث خطأ غير متوقع.")
        }
    }.fold(
        onSuccess = { Result.success(it) },
        onFailure = {
            if (it is CancellationException) throw it
            Result.failure(it.readable())
        },
    ).map { Unit }
    /**
     * The series id is passed to the API as a plain argument rather than wrapped in a request
     * object as addToWatchlist does.
     */
    suspend fun removeFromWatchlist(seriesId: Int): Result<Unit> = runCatching {
        val envelope = api.removeFromWatchlist(seriesId)
        if (envelope.ok && envelope.data != null) envelope.data
        else {
            val error = envelope.error
            if (error?.code == "APP_UPDATE_REQUIRED") UpdateSignal.required.value = true
            throw ApiException(error?.code ?: "UNKNOWN", error?.message ?: "حدث خطأ غير متوقع.")
        }
    }.fold(
        onSuccess = { Result.success(it) },
        onFailure = {
            if (it is CancellationException) throw it
            Result.failure(it.readable())
        },
    ).map { Unit }
    /**
     * Yields the groups list from the payload, keeping the grouping the server returned.
     */
    suspend fun history(): Result<List<HistoryGroupDto>> = runCatching {
        val envelope = api.history()
        if (envelope.ok && envelope.data != null) envelope.data
        else {
            val error = envelope.error
            if (error?.code == "APP_UPDATE_REQUIRED") UpdateSignal.required.value = true
            throw ApiException(error?.code ?: "UNKNOWN", error?.message ?: "حدث خطأ غير متوقع.")
        }
    }.fold(
        onSuccess = { Result.success(it) },
        onFailure = {
            if (it is CancellationException) throw it
            Result.failure(it.readable())
        },
    ).map { it.groups }
    /**
     * All four values go into HistoryUpdateRequest unchecked: durationSeconds may be null, and
     * progressSeconds is not compared with the duration here.
     */
    suspend fun updateHistory(episodeId: Int, progressSeconds: Int, durationSeconds: Int?, completed: Boolean): Result<Unit> = runCatching {
        val envelope = api.updateHistory(HistoryUpdateRequest(episodeId, progressSeconds, durationSeconds, completed))
        if (envelope.ok && envelope.data != null) envelope.data
        else {
            val error = envelope.error
            if (error?.code == "APP_UPDATE_REQUIRED") UpdateSignal.required.value = true
            throw ApiException(error?.code ?: "UNKNOWN", error?.message ?: "حدث خطأ غير متوقع.")
        }
    }.fold(
        onSuccess = { Result.success(it) },
        onFailure = {
            if (it is CancellationException) throw it
            Result.failure(it.readable())
        },
    ).map { Unit }
    /**
     * Registration and removal both wrap the raw token in PushTokenRequest; no trimming or empty
     * check happens before sending.
     */
    suspend fun registerPushToken(token: String): Result<Unit> = runCatching {
        val envelope = api.registerPushToken(PushTokenRequest(token))
        if (envelope.ok && envelope.data != null) envelope.data
        else {
            val error = envelope.error
            if (error?.code == "APP_UPDATE_REQUIRED") UpdateSignal.required.value = true
            throw ApiException(error?.code ?: "UNKNOWN", error?.message ?: "حدث خطأ غير متوقع.")
        }
    }.fold(
        onSuccess = { Result.success(it) },
        onFailure = {
            if (it is CancellationException) throw it
            Result.failure(it.readable())
        },
    ).map { Unit }
    /**
     * Uses the same request shape as registerPushToken, so the same token string must be passed to
     * remove what was registered.
     */
    suspend fun removePushToken(token: String): Result<Unit> = runCatching {
        val envelope = api.removePushToken(PushTokenRequest(token))
        if (envelope.ok && envelope.data != null) envelope.data
        else {
            val error = envelope.error
            if (error?.code == "APP_UPDATE_REQUIRED") UpdateSignal.required.value = true
            throw ApiException(error?.code ?: "UNKNOWN", error?.message ?: "حدث خطأ غير متوقع.")
        }
    }.fold(
        onSuccess = { Result.success(it) },
        onFailure = {
            if (it is CancellationException) throw it
            Result.failure(it.readable())
        },
    ).map { Unit }
    /**
     * Returns the whole response object without narrowing, unlike watchlist and history.
     */
    suspend fun notifications(): Result<NotificationsResponse> = runCatching {
        val envelope = api.notifications()
        if (envelope.ok && envelope.data != null) envelope.data
        else {
            val error = envelope.error
            if (error?.code == "APP_UPDATE_REQUIRED") UpdateSignal.required.value = true
            throw ApiException(error?.code ?: "UNKNOWN", error?.message ?: "حدث خطأ غير متوقع.")
        }
    }.fold(
        onSuccess = { Result.success(it) },
        onFailure = {
            if (it is CancellationException) throw it
            Result.failure(it.readable())
        },
    )
    /**
     * Takes no arguments; which notifications are marked is decided by the API, and only success
     * or failure comes back.
     */
    suspend fun markNotificationsRead(): Result<Unit> = runCatching {
        val envelope = api.markNotificationsRead()
        if (envelope.ok && envelope.data != null) envelope.data
        else {
            val error = envelope.error
            if (error?.code == "APP_UPDATE_REQUIRED") UpdateSignal.required.value = true
            throw ApiException(error?.code ?: "UNKNOWN", error?.message ?: "حدث خطأ غير متوقع.")
        }
    }.fold(
        onSuccess = { Result.success(it) },
        onFailure = {
            if (it is CancellationException) throw it
            Result.failure(it.readable())
        },
    ).map { Unit }
    /**
     * A failed lookup yields a failed Result rather than false, so callers must not read a failure
     * as "not liked".
     */
    suspend fun isLiked(seriesId: Int): Result<Boolean> = runCatching {
        val envelope = api.isLiked(seriesId)
        if (envelope.ok && envelope.data != null) envelope.data
        else {
            val error = envelope.error
            if (error?.code == "APP_UPDATE_REQUIRED") UpdateSignal.required.value = true
            throw ApiException(error?.code ?: "UNKNOWN", error?.message ?: "حدث خطأ غير متوقع.")
        }
    }.fold(
        onSuccess = { Result.success(it) },
        onFailure = {
            if (it is CancellationException) throw it
            Result.failure(it.readable())
        },
    ).map { it.liked }
    /**
     * Sends the id inside LikeRequest, while unlike passes it directly; both reduce a successful
     * reply to Unit.
     */
    suspend fun like(seriesId: Int): Result<Unit> = runCatching {
        val envelope = api.like(LikeRequest(seriesId))
        if (envelope.ok && envelope.data != null) envelope.data
        else {
            val error = envelope.error
            if (error?.code == "APP_UPDATE_REQUIRED") UpdateSignal.required.value = true
            throw ApiException(error?.code ?: "UNKNOWN", error?.message ?: "حدث خطأ غير متوقع.")
        }
    }.fold(
        onSuccess = { Result.success(it) },
        onFailure = {
            if (it is CancellationException) throw it
            Result.failure(it.readable())
        },
    ).map { Unit }
    suspend fun unlike(seriesId: Int): Result<Unit> = runCatching {
        val envelope = api.unlike(seriesId)
        if (envelope.ok && envelope.data != null) envelope.data
        else {
            val error = envelope.error
            if (error?.code == "APP_UPDATE_REQUIRED") UpdateSignal.required.value = true
            throw ApiException(error?.code ?: "UNKNOWN", error?.message ?: "حدث خطأ غير متوقع.")
        }
    }.fold(
        onSuccess = { Result.success(it) },
        onFailure = {
            if (it is CancellationException) throw it
            Result.failure(it.readable())
        },
    ).map { Unit }
    /**
     * When the caller omits method, "usdt_bep20" is sent; billing is forwarded as given, with no
     * check against known values in this method.
     */
    suspend fun requestPayment(billing: String, method: String = "usdt_bep20"): Result<PaymentRequestResponse> = runCatching {
        val envelope = api.requestPayment(PaymentRequestRequest(billing, method))
        if (envelope.ok && envelope.data != null) envelope.data
        else {
            val error = envelope.error
            if (error?.code == "APP_UPDATE_REQUIRED") UpdateSignal.required.value = true
            throw ApiException(error?.code ?: "UNKNOWN", error?.message ?: "حدث خطأ غير متوقع.")
        }
    }.fold(
        onSuccess = { Result.success(it) },
        onFailure = {
            if (it is CancellationException) throw it
            Result.failure(it.readable())
        },
    )
    /**
     * Returns the full status response; an update-required error here also raises the shared flag.
     */
    suspend fun paymentStatus(): Result<PaymentStatusResponse> = runCatching {
        val envelope = api.paymentStatus()
        if (envelope.ok && envelope.data != null) envelope.data
        else {
            val error = envelope.error
            if (error?.code == "APP_UPDATE_REQUIRED") UpdateSignal.required.value = true
            throw ApiException(error?.code ?: "UNKNOWN", error?.message ?: "حدث خطأ غير متوقع.")
        }
    }.fold(
        onSuccess = { Result.success(it) },
        onFailure = {
            if (it is CancellationException) throw it
            Result.failure(it.readable())
        },
    )
    /**
     * Follows the same unwrap-and-map steps as the other methods, and returns Unit on success.
     */
    suspend fun revokeDevice(sessionId: Int): Result<Unit> = runCatching {
        val envelope = api.revokeDevice(sessionId)
        if (envelope.ok && envelope.data != null) envelope.data
        else {
            val error = envelope.error
            if (error?.code == "APP_UPDATE_REQUIRED") UpdateSignal.required.value = true
            throw ApiException(error?.code ?: "UNKNOWN", error?.message ?: "حدث خطأ غير متوقع.")
        }
    }.fold(
        onSuccess = { Result.success(it) },
        onFailure = {
            if (it is CancellationException) throw it
            Result.failure(it.readable())
        },
    ).map { Unit }
}
