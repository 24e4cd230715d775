/*
 * Declares the user and support calls as Retrofit suspend functions, each mapped to a relative
 * path and returning its payload inside ApiEnvelope. Several paths serve more than one operation,
 * with the HTTP method choosing it: GET reads, POST writes, DELETE removes. Removals usually
 * identify their target by query parameter, and image uploads are sent as multipart form parts.
 */
package com.meldenor.app.data.api

import com.meldenor.app.data.api.dto.ApiEnvelope
import com.meldenor.app.data.api.dto.AvatarResponse
import com.meldenor.app.data.api.dto.HistoryResponse
import com.meldenor.app.data.api.dto.HistoryUpdateRequest
import com.meldenor.app.data.api.dto.LikeRequest
import com.meldenor.app.data.api.dto.LikeResponse
import com.meldenor.app.data.api.dto.MeResponse
import com.meldenor.app.data.api.dto.MessageResponse
import com.meldenor.app.data.api.dto.NotificationsResponse
import com.meldenor.app.data.api.dto.PaymentRequestRequest
import com.meldenor.app.data.api.dto.PaymentRequestResponse
import com.meldenor.app.data.api.dto.PaymentStatusResponse
import com.meldenor.app.data.api.dto.PushTokenRequest
import com.meldenor.app.data.api.dto.SupportBroadcastRequest
import com.meldenor.app.data.api.dto.SupportBroadcastResponse
import com.meldenor.app.data.api.dto.SupportSendRequest
import com.meldenor.app.data.api.dto.SupportSendResponse
import com.meldenor.app.data.api.dto.SupportThreadResponse
import com.meldenor.app.data.api.dto.SupportThreadsResponse
import com.meldenor.app.data.api.dto.SupportUnreadResponse
import com.meldenor.app.data.api.dto.UploadedImageDto
import com.meldenor.app.data.api.dto.WatchlistAddRequest
import com.meldenor.app.data.api.dto.WatchlistResponse
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * User and support-chat endpoints.
 */
interface UserApi {

    @GET("api/user/me.php")
    suspend fun me(): ApiEnvelope<MeResponse>

    @GET("api/user/history.php")
    suspend fun history(): ApiEnvelope<HistoryResponse>

    /**
     * Same path as history(); the POST verb and the HistoryUpdateRequest body make this the write
     * operation.
     */
    @POST("api/user/history.php")
    suspend fun updateHistory(@Body body: HistoryUpdateRequest): ApiEnvelope<MessageResponse>

    @GET("api/user/likes.php")
    suspend fun isLiked(@Query("series_id") seriesId: Int): ApiEnvelope<LikeResponse>

    @POST("api/user/likes.php")
    suspend fun like(@Body body: LikeRequest): ApiEnvelope<LikeResponse>

    /**
     * Unlike like(), which sends a LikeRequest body, this DELETE names the series only by the
     * series_id query parameter.
     */
    @DELETE("api/user/likes.php")
    suspend fun unlike(@Query("series_id") seriesId: Int): ApiEnvelope<LikeResponse>

    @GET("api/user/watchlist.php")
    suspend fun watchlist(): ApiEnvelope<WatchlistResponse>

    @POST("api/user/watchlist.php")
    suspend fun addToWatchlist(@Body body: WatchlistAddRequest): ApiEnvelope<MessageResponse>

    @DELETE("api/user/watchlist.php")
    suspend fun removeFromWatchlist(@Query("series_id") seriesId: Int): ApiEnvelope<MessageResponse>

    @GET("api/user/payment.php")
    suspend fun paymentStatus(): ApiEnvelope<PaymentStatusResponse>

    @POST("api/user/payment.php")
    suspend fun requestPayment(@Body body: PaymentRequestRequest): ApiEnvelope<PaymentRequestResponse>

    @GET("api/user/notifications.php")
    suspend fun notifications(): ApiEnvelope<NotificationsResponse>

    /**
     * POST with no body; only the verb separates marking as read from the GET listing on the same
     * path.
     */
    @POST("api/user/notifications.php")
    suspend fun markNotificationsRead(): ApiEnvelope<MessageResponse>

    @POST("api/user/push_token.php")
    suspend fun registerPushToken(@Body body: PushTokenRequest): ApiEnvelope<MessageResponse>

    @HTTP(method = "DELETE", path = "api/user/push_token.php", hasBody = true)
    suspend fun removePushToken(@Body body: PushTokenRequest): ApiEnvelope<MessageResponse>

    @Multipart
    @POST("api/user/avatar.php")
    suspend fun uploadAvatar(@Part image: MultipartBody.Part): ApiEnvelope<AvatarResponse>

    @DELETE("api/user/devices.php")
    suspend fun revokeDevice(@Query("session_id") sessionId: Int): ApiEnvelope<MessageResponse>

    @POST("api/support/send.php")
    suspend fun supportSend(@Body body: SupportSendRequest): ApiEnvelope<SupportSendResponse>

    @GET("api/support/thread.php")
    suspend fun supportThread(@Query("user_id") userId: Int? = null, @Query("after_id") afterId: Int? = null): ApiEnvelope<SupportThreadResponse>

    @GET("api/support/unread.php")
    suspend fun supportUnread(): ApiEnvelope<SupportUnreadResponse>

    /**
     * With q left null the request goes out without a q parameter.
     */
    @GET("api/support/threads.php")
    suspend fun supportThreads(@Query("q") q: String? = null): ApiEnvelope<SupportThreadsResponse>

    @POST("api/support/broadcast.php")
    suspend fun supportBroadcast(@Body body: SupportBroadcastRequest): ApiEnvelope<SupportBroadcastResponse>

    /**
     * Built like uploadAvatar(): the caller supplies the complete MultipartBody.Part, but the
     * result is an UploadedImageDto rather than an AvatarResponse.
     */
    @Multipart
    @POST("api/support/upload.php")
    suspend fun supportUpload(@Part image: MultipartBody.Part): ApiEnvelope<UploadedImageDto>
}
