/*
 * Declares the Retrofit calls for catalog content, reviews, app version checks and ads
 * configuration. Reads are GETs that send their arguments as query parameters; only review writing
 * posts a JSON body. Every reply is wrapped in ApiEnvelope and decoded when the suspend call
 * resumes.
 */
package com.meldenor.app.data.api

import com.meldenor.app.data.api.dto.AdsConfigDto
import com.meldenor.app.data.api.dto.ApiEnvelope
import com.meldenor.app.data.api.dto.AppVersionResponse
import com.meldenor.app.data.api.dto.CategoryResponse
import com.meldenor.app.data.api.dto.EpisodeDetailResponse
import com.meldenor.app.data.api.dto.EpisodesResponse
import com.meldenor.app.data.api.dto.HomeResponse
import com.meldenor.app.data.api.dto.MessageResponse
import com.meldenor.app.data.api.dto.PersonResponse
import com.meldenor.app.data.api.dto.ReviewsResponse
import com.meldenor.app.data.api.dto.RowPageResponse
import com.meldenor.app.data.api.dto.SearchResponse
import com.meldenor.app.data.api.dto.SeriesDetailResponse
import com.meldenor.app.data.api.dto.SimilarResponse
import com.meldenor.app.data.api.dto.WriteReviewRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ContentApi {
    @GET("api/content/home.php")
    suspend fun home(): ApiEnvelope<HomeResponse>

    @GET("api/content/category.php")
    suspend fun category(@Query("key") key: String): ApiEnvelope<CategoryResponse>

    /**
     * Pages are addressed by offset. limit defaults to 30 when a Kotlin caller omits it, so offset
     * 30 asks for the page that starts at item 30.
     */
    @GET("api/content/row.php")
    suspend fun row(
        @Query("row_id") rowId: Int,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 30,
    ): ApiEnvelope<RowPageResponse>

    @GET("api/content/series.php")
    suspend fun series(@Query("id") id: Int): ApiEnvelope<SeriesDetailResponse>

    /**
     * The payload type is SeasonsResponse from this package, not from the dto package.
     */
    @GET("api/content/seasons.php")
    suspend fun seasons(@Query("series_id") seriesId: Int): ApiEnvelope<SeasonsResponse>

    @GET("api/content/episodes.php")
    suspend fun episodes(@Query("season_id") seasonId: Int): ApiEnvelope<EpisodesResponse>

    @GET("api/content/episode.php")
    suspend fun episode(@Query("id") id: Int): ApiEnvelope<EpisodeDetailResponse>

    @GET("api/content/similar.php")
    suspend fun similar(@Query("series_id") seriesId: Int): ApiEnvelope<SimilarResponse>

    @GET("api/content/reviews.php")
    suspend fun reviews(@Query("series_id") seriesId: Int): ApiEnvelope<ReviewsResponse>

    /**
     * Uses the same path as reviews above, but with POST and a body, to submit a review.
     */
    @POST("api/content/reviews.php")
    suspend fun writeReview(@Body body: WriteReviewRequest): ApiEnvelope<MessageResponse>

    @GET("api/content/person.php")
    suspend fun person(@Query("name") name: String): ApiEnvelope<PersonResponse>

    @GET("api/content/search.php")
    suspend fun search(@Query("q") q: String): ApiEnvelope<SearchResponse>

    /**
     * Sends the installed version code and the build flavor as query parameters.
     */
    @GET("api/app/version.php")
    suspend fun appVersion(
        @Query("version_code") versionCode: Int,
        @Query("flavor") flavor: String,
    ): ApiEnvelope<AppVersionResponse>

    @GET("api/app/ads.php")
    suspend fun ads(@Query("flavor") flavor: String): ApiEnvelope<AdsConfigDto>
}
