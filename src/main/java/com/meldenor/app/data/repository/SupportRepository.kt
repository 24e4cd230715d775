package com.meldenor.app.data.repository

import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.data.api.UserApi
import com.meldenor.app.data.api.dto.ApiEnvelope
import com.meldenor.app.data.api.dto.AvatarResponse
import com.meldenor.app.data.api.dto.SupportBroadcastRequest
import com.meldenor.app.data.api.dto.SupportBroadcastResponse
import com.meldenor.app.data.api.dto.SupportMessageDto
import com.meldenor.app.data.api.dto.SupportSendRequest
import com.meldenor.app.data.api.dto.SupportThreadResponse
import com.meldenor.app.data.api.dto.SupportThreadsResponse
import com.meldenor.app.data.api.dto.SupportUnreadResponse
import com.meldenor.app.data.api.dto.UploadedImageDto
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.util.concurrent.CancellationException

/**
 * خدمة الدردشة/الدعم الفني.
 *
 * كل الدوال ترجع `Result<T>` بدل رمي الأخطاء، ما عدا الإلغاء
 * ([CancellationException]) اللي يُعاد رميه.
 */
class SupportRepository(private val api: UserApi = ApiClient.user) {

    /**
     * جلب خيط الدعم. `afterId` للـ incremental polling.
     */
    suspend fun thread(userId: Int? = null, afterId: Int? = null): Result<SupportThreadResponse> = request {
        // Zero or negative afterId is sent as null, meaning no cursor.
        api.supportThread(userId = userId, afterId = afterId?.takeIf { it > 0 })
    }

    /**
     * إرسال رسالة (نص و/أو صورة اختيارية).
     */
    suspend fun send(
        body: String?,
        imagePath: String? = null,
        toUserId: Int? = null,
    ): Result<SupportMessageDto?> = request {
        api.supportSend(
            SupportSendRequest(
                body = body?.takeIf { it.isNotBlank() },
                imageUrl = imagePath?.takeIf { it.isNotBlank() },
                userId = toUserId,
            ),
        )
    }.map { it.message }

    /**
     * قائمة الخيوط مع بحث اختياري.
     */
    suspend fun threads(query: String? = null): Result<SupportThreadsResponse> = request {
        api.supportThreads(q = query?.takeIf { it.isNotBlank() })
    }

    /**
     * عدد الرسائل غير المقروءة.
     */
    suspend fun unread(): Result<SupportUnreadResponse> = request {
        api.supportUnread()
    }

    /**
     * إرسال تعميم جماعي.
     */
    suspend fun broadcast(body: String?, imagePath: String?, scope: String?): Result<SupportBroadcastResponse> = request {
        // Unlike body, scope is passed as given, blank included; null takes the request's default.
        api.supportBroadcast(
            SupportBroadcastRequest(
                body = body?.takeIf { it.isNotBlank() },
                imageUrl = imagePath?.takeIf { it.isNotBlank() },
                scope = scope ?: "all",
            ),
        )
    }

    /**
     * رفع صورة مرفقة للمحادثة.
     */
    suspend fun uploadChatImage(file: File): Result<UploadedImageDto> = request {
        val part = part(file)
        api.supportUpload(image = part)
    }

    /**
     * رفع صورة شخصية.
     */
    suspend fun uploadAvatar(file: File): Result<AvatarResponse> = request {
        val part = part(file)
        api.uploadAvatar(image = part)
    }

    // ---------- Helpers ----------

    /**
     * ينفذ الطلب ويفك الـ envelope: يرجع البيانات عند النجاح، وإلا يحوّل الخطأ
     * إلى [ApiException] (ويرفع إشارة التحديث الإجباري عند الحاجة).
     * الأخطاء تُرجع كـ failure مقروء، والإلغاء يُعاد رميه.
     */
    private inline fun <T> request(block: () -> ApiEnvelope<T>): Result<T> {
        val result = runCatching {
            val resp = block()
            val data = resp.data
            // Success needs both ok and non-null data; an ok envelope with null data still ends as
            // a failure.
            if (resp.ok && data != null) return@runCatching data
            val error = resp.error
            // The update flag is raised before throwing, so it is set even though callers only see
            // a failure.
            if (error?.code == "APP_UPDATE_REQUIRED") {
                UpdateSignal.required.value = true
            }
            // A missing error object gives code "UNKNOWN" and the generic message.
            throw ApiException(error?.code ?: "UNKNOWN", error?.message ?: "حدث خطأ غير متوقع.")
        }
        val e = result.exceptionOrNull() ?: return result
        // runCatching also catches coroutine cancellation, so it is rethrown here to keep
        // cancellation propagating instead of turning it into an ordinary failure.
        if (e is CancellationException) throw e
        return Result.failure(e.readable())
    }

    /**
     * بيلف File كـ MultipartBody.Part بنوع MIME حسب الامتداد (png/webp، والباقي jpeg).
     */
    private fun part(file: File): MultipartBody.Part {
        // Lowercased, so "PNG" maps to image/png; "jpg", unknown or missing extensions all become
        // image/jpeg.
        val extension = file.extension.lowercase()
        val mime = when (extension) {
            "png" -> "image/png"
            "webp" -> "image/webp"
            else -> "image/jpeg"
        }
        val body = file.asRequestBody(mime.toMediaType())
        return MultipartBody.Part.createFormData("image", file.name, body)
    }
}
