/*
 * Wraps each content API call in a Kotlin Result, so screens get either the envelope's data or a
 * failure rather than a thrown exception. Every method follows the same path. It calls the API and
 * accepts the envelope only when ok is true and data is non-null. Otherwise it throws an
 * ApiException built from the envelope's error, then passes that failure through readable() before
 * returning it. An error code of APP_UPDATE_REQUIRED also sets the shared UpdateSignal.required
 * flag to true; nothing here sets it back to false, and some methods narrow the success payload
 * afterwards with map.
 */
package com.meldenor.app.data.repository

import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.data.api.ContentApi
import com.meldenor.app.data.api.dto.AdsConfigDto
import com.meldenor.app.data.api.dto.ApiEnvelope
import com.meldenor.app.data.api.dto.AppVersionResponse
import com.meldenor.app.data.api.dto.CategoryResponse
import com.meldenor.app.data.api.dto.EpisodeDetailResponse
import com.meldenor.app.data.api.dto.EpisodeListItemDto
import com.meldenor.app.data.api.dto.HomeResponse
import com.meldenor.app.data.api.dto.PersonResponse
import com.meldenor.app.data.api.dto.ReviewsResponse
import com.meldenor.app.data.api.dto.RowPageResponse
import com.meldenor.app.data.api.dto.SearchResponse
import com.meldenor.app.data.api.dto.SeasonDto
import com.meldenor.app.data.api.dto.SeriesDetailResponse
import com.meldenor.app.data.api.dto.SimilarResponse
import com.meldenor.app.data.api.dto.WriteReviewRequest
import java.util.concurrent.CancellationException

/** مستودع المحتوى — يغلّف [ApiEnvelope] إلى Result قابل للقراءة. */
class ContentRepository(private val api: ContentApi = ApiClient.content) {

    /**
     * runCatching also catches coroutine cancellation, so onFailure rethrows any
     * CancellationException out of the function and cancellation keeps propagating instead of
     * becoming an ordinary failed Result. Any other failure, whether from the network call or the
     * ApiException below, is replaced inside recoverCatching by it.readable(). The Result stays
     * failed, but it carries that new throwable.
     */
    suspend fun home(): Result<HomeResponse> = runCatching {
        val env = api.home()
        // Both checks are needed: an envelope with ok true but null data still counts as a failure
        // and falls to the else branch.
        if (env.ok && env.data != null) env.data
        else {
            // The flag is set before the throw, so anything observing UpdateSignal learns about
            // the required update even though this caller only sees a failed Result.
            if (env.error?.code == "APP_UPDATE_REQUIRED") UpdateSignal.required.value = true
            // Missing error fields fall back to defaults: an envelope with ok false and no error
            // object yields an ApiException with code "UNKNOWN" and the fixed fallback message.
            throw ApiException(env.error?.code ?: "UNKNOWN", env.error?.message ?: "حدث خطأ غير متوقع.")
        }
    }.onFailure { if (it is CancellationException) throw it }.recoverCatching { throw it.readable() }

    suspend fun series(id: Int): Result<SeriesDetailResponse> = runCatching {
        val env = api.series(id)
        if (env.ok && env.data != null) env.data
        else {
            if (env.error?.code == "APP_UPDATE_REQUIRED") UpdateSignal.required.value = true
            throw ApiException(env.error?.code ?: "UNKNOWN", env.error?.message ?: "حدث خطأ غير متوقع.")
        }
    }.onFailure { if (it is CancellationException) throw it }.recoverCatching { throw it.readable() }

    /**
     * The trailing map runs only on success and unwraps the seasons list from the payload; a
     * failure passes through unchanged, still holding its readable() exception.
     */
    suspend fun seasons(seriesId: Int): Result<List<SeasonDto>> =
        runCatching {
            val env = api.seasons(seriesId)
            if (env.ok && env.data != null) env.data
            else {
                if (env.error?.code == "APP_UPDATE_REQUIRED") UpdateSignal.required.value = true
                throw ApiException(env.error?.code ?: "UNKNOWN", env.error?.message ?: "حدث خطأ غير متوقع.")
            }
        }.onFailure { if (it is CancellationException) throw it }.recoverCatching { throw it.readable() }
            .map { it.seasons }

    /**
     * Same flow as seasons, except the success value is the episodes list taken from the returned
     * payload.
     */
    suspend fun episodes(seasonId: Int): Result<List<EpisodeListItemDto>> =
        runCatching {
            val env = api.episodes(seasonId)
            if (env.ok && env.data != null) env.data
            else {
                if (env.error?.code == "APP_UPDATE_REQUIRED") UpdateSignal.required.value = true
                throw ApiException(env.error?.code ?: "UNKNOWN", env.error?.message ?: "حدث خطأ غير متوقع.")
            }
        }.onFailure { if (it is CancellationException) throw it }.recoverCatching { throw it.readable() }
            .map { it.episodes }

    suspend fun episode(id: Int): Result<EpisodeDetailResponse> = runCatching {
        val env = api.episode(id)
        if (env.ok && env.data != null) env.data
        else {
            if (env.error?.code == "APP_UPDATE_REQUIRED") UpdateSignal.required.value = true
            throw ApiException(env.error?.code ?: "UNKNOWN", env.error?.message ?: "حدث خطأ غير متوقع.")
        }
    }.onFailure { if (it is CancellationException) throw it }.recoverCatching { throw it.readable() }

    /**
     * The query string is forwarded as given; an empty or blank query is not checked here and goes
     * to the API as is.
     */
    suspend fun search(q: String): Result<SearchResponse> = runCatching {
        val env = api.search(q)
        if (env.ok && env.data != null) env.data
        else {
            if (env.error?.code == "APP_UPDATE_REQUIRED") UpdateSignal.required.value = true
            throw ApiException(env.error?.code ?: "UNKNOWN", env.error?.message ?: "حدث خطأ غير متوقع.")
        }
    }.onFailure { if (it is CancellationException) throw it }.recoverCatching { throw it.readable() }

    suspend fun person(name: String): Result<PersonResponse> = runCatching {
        val env = api.person(name)
        if (env.ok && env.data != null) env.data
        else {
            if (env.error?.code == "APP_UPDATE_REQUIRED") UpdateSignal.required.value = true
            throw ApiException(env.error?.code ?: "UNKNOWN", env.error?.message ?: "حدث خطأ غير متوقع.")
        }
    }.onFailure { if (it is CancellationException) throw it }.recoverCatching { throw it.readable() }

    /**
     * offset and limit go straight to the API for paging, with limit defaulting to 30; to fetch
     * the second page of 30 items, a caller passes offset 30.
     */
    suspend fun row(rowId: Int, offset: Int, limit: Int = 30): Result<RowPageResponse> = runCatching {
        val env = api.row(rowId, offset, limit)
        if (env.ok && env.data != null) env.data
        else {
            if (env.error?.code == "APP_UPDATE_REQUIRED") UpdateSignal.required.value = true
            throw ApiException(env.error?.code ?: "UNKNOWN", env.error?.message ?: "حدث خطأ غير متوقع.")
        }
    }.onFailure { if (it is CancellationException) throw it }.recoverCatching { throw it.readable() }

    suspend fun ads(flavor: String): Result<AdsConfigDto> = runCatching {
        val env = api.ads(flavor)
        if (env.ok && env.data != null) env.data
        else {
            if (env.error?.code == "APP_UPDATE_REQUIRED") UpdateSignal.required.value = true
            throw ApiException(env.error?.code ?: "UNKNOWN", env.error?.message ?: "حدث خطأ غير متوقع.")
        }
    }.onFailure { if (it is CancellationException) throw it }.recoverCatching { throw it.readable() }

    suspend fun category(key: String): Result<CategoryResponse> = runCatching {
        val env = api.category(key)
        if (env.ok && env.data != null) env.data
        else {
            if (env.error?.code == "APP_UPDATE_REQUIRED") UpdateSignal.required.value = true
            throw ApiException(env.error?.code ?: "UNKNOWN", env.error?.message ?: "حدث خطأ غير متوقع.")
        }
    }.onFailure { if (it is CancellationException) throw it }.recoverCatching { throw it.readable() }

    suspend fun appVersion(versionCode: Int): Result<AppVersionResponse> = runCatching {
        // The second argument is always the fixed "phone", so only versionCode changes between
        // calls; an APP_UPDATE_REQUIRED error here raises the update flag just as it does in the
        // other methods.
        val env = api.appVersion(versionCode, "phone")
        if (env.ok && env.data != null) env.data
        else {
            if (env.error?.code == "APP_UPDATE_REQUIRED") UpdateSignal.required.value = true
            throw ApiException(env.error?.code ?: "UNKNOWN", env.error?.message ?: "حدث خطأ غير متوقع.")
        }
    }.onFailure { if (it is CancellationException) throw it }.recoverCatching { throw it.readable() }

    suspend fun similar(seriesId: Int): Result<SimilarResponse> = runCatching {
        val env = api.similar(seriesId)
        if (env.ok && env.data != null) env.data
        else {
            if (env.error?.code == "APP_UPDATE_REQUIRED") UpdateSignal.required.value = true
            throw ApiException(env.error?.code ?: "UNKNOWN", env.error?.message ?: "حدث خطأ غير متوقع.")
        }
    }.onFailure { if (it is CancellationException) throw it }.recoverCatching { throw it.readable() }

    // ── تقييمات المجتمع ──────────────────────────────────────────────────
    suspend fun reviews(seriesId: Int): Result<ReviewsResponse> = runCatching {
        // Reads the community reviews for one series through the same envelope checks; writeReview
        // below posts a new one.
        val env = api.reviews(seriesId)
        if (env.ok && env.data != null) env.data
        else {
            if (env.error?.code == "APP_UPDATE_REQUIRED") UpdateSignal.required.value = true
            throw ApiException(env.error?.code ?: "UNKNOWN", env.error?.message ?: "حدث خطأ غير متوقع.")
        }
    }.onFailure { if (it is CancellationException) throw it }.recoverCatching { throw it.readable() }

    /**
     * Builds a WriteReviewRequest from the three arguments; rating and text are not range-checked
     * or trimmed in this method.
     */
    suspend fun writeReview(seriesId: Int, rating: Int, text: String): Result<Unit> = runCatching {
        val env = api.writeReview(WriteReviewRequest(seriesId, rating, text))
        // Although the caller only receives Unit, the envelope must still carry non-null data. An
        // ok response with null data and no error object therefore becomes an "UNKNOWN"
        // ApiException rather than a success.
        if (env.ok && env.data != null) env.data
        else {
            if (env.error?.code == "APP_UPDATE_REQUIRED") UpdateSignal.required.value = true
            throw ApiException(env.error?.code ?: "UNKNOWN", env.error?.message ?: "حدث خطأ غير متوقع.")
        }
    }.onFailure { if (it is CancellationException) throw it }.recoverCatching { throw it.readable() }
        .map { _ -> Unit }
}
