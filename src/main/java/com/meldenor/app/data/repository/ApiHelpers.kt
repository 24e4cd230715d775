package com.meldenor.app.data.repository

import com.meldenor.app.data.api.dto.ApiEnvelope
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import retrofit2.HttpException

/**
 * Run an API call and unwrap the `{ ok, data|error }` envelope into a [Result]
 * of the typed `data`. When `ok` is false or `data` is missing, the thrown
 * [ApiException] carries the envelope's error code and message. Other failures
 * are mapped through [readable]; cancellation is rethrown.
 */
suspend inline fun <T> call(block: () -> ApiEnvelope<T>): Result<T> = runCatching {
    // runCatching also catches cancellation thrown by block; the fold below rethrows it so
    // coroutine cancellation still propagates.
    val env = block()
    // ok with a null data still counts as failure.
    if (env.ok && env.data != null) {
        env.data
    } else {
        val error = env.error
        // Raised before throwing, so observers see the update flag even though the caller only
        // gets a failure.
        if (error?.code == "APP_UPDATE_REQUIRED") UpdateSignal.required.value = true
        // With no error object, the code falls back to UNKNOWN and a generic message.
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
 * Build a user-facing [ApiException] from a non-2xx HTTP response.
 * The structured `{ error: { code, message } }` body is parsed when present;
 * otherwise a status-specific Arabic message names what happened.
 */
fun httpError(e: HttpException): ApiException {
    // An empty body, non-JSON text, or a missing or non-object error all give a null env, so the
    // status-based fallbacks apply.
    val env = runCatching {
        val body = e.response()?.errorBody()?.string() ?: ""
        (Json.parseToJsonElement(body) as JsonObject)["error"] as JsonObject
    }.getOrNull()
    // Blank values count as absent, so they fall back as well.
    fun field(name: String): String? =
        (env?.get(name) as? JsonPrimitive)?.content?.takeIf { it.isNotBlank() }
    // For example, a 503 with no usable body gives code HTTP_503.
    val code = field("code") ?: "HTTP_${e.code()}"
    // Either the error code or a bare 426 status marks an update as required.
    val isUpdate = code == "APP_UPDATE_REQUIRED" || e.code() == 426
    if (isUpdate) UpdateSignal.required.value = true
    // A server-supplied message always wins over the status table.
    val message = field("message") ?: when (e.code()) {
        401 -> "انتهت الجلسة أو بيانات الدخول غير صحيحة."
        403 -> "لا يمكن إتمام هذا الطلب لحسابك."
        404 -> "المطلوب غير موجود."
        426 -> "يلزم تحديث التطبيق إلى آخر إصدار."
        429 -> "محاولات كثيرة — انتظر قليلاً ثم أعد المحاولة."
        in 500..599 -> "الخادم مشغول الآن — أعد المحاولة بعد قليل."
        else -> "تعذّر إتمام الطلب، أعد المحاولة."
    }
    return ApiException(code, message)
}

/** Map HTTP, TLS and network failures to a user-facing Arabic message; anything else is returned unchanged. */
fun Throwable.readable(): Throwable = when (val e = this) {
    is ApiException -> e
    is HttpException -> httpError(e)
    is SSLHandshakeException -> ApiException(
        "TLS",
        "\u062a\u0639\u0630\u0651\u0631 \u0627\u0644\u062a\u062d\u0642\u0642 \u0645\u0646 \u0634\u0647\u0627\u062f\u0629 \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0627\u0644\u0622\u0645\u0646. \u062a\u0623\u0643\u062f \u0623\u0646 \u062a\u0627\u0631\u064a\u062e \u0648\u0648\u0642\u062a \u0627\u0644\u062c\u0647\u0627\u0632 \u0635\u062d\u064a\u062d\u0627\u0646\u060c \u0648\u0623\u0646 \u0627\u0644\u062a\u0637\u0628\u064a\u0642 \u0645\u062d\u062f\u064e\u0651\u062b \u0625\u0644\u0649 \u0622\u062e\u0631 \u0625\u0635\u062f\u0627\u0631 \u0645\u0646 downloads.example.",
    )
    is SSLException -> ApiException("TLS", "انقطع الاتصال الآمن أثناء الطلب — أعد المحاولة.")
    is UnknownHostException -> ApiException("NET", "لا يوجد اتصال بالإنترنت.")
    is SocketTimeoutException -> ApiException("NET", "الشبكة بطيئة — لم يصل الرد في الوقت المتوقع.")
    is ConnectException -> ApiException("NET", "تعذّر الوصول إلى الخادم. تحقق من اتصالك ثم أعد المحاولة.")
    else -> e
}
