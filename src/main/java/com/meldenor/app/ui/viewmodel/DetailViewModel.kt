/*
 * Keeps the screen state for one series in a single DetailUi snapshot held in a StateFlow, and
 * replaces it with copy() on every change. Construction starts the series load and a subscription
 * lookup side by side. A successful series load selects the first season, loads its episodes, and
 * fetches reviews and similar titles on their own, so either of those can fail without affecting
 * the page. Like and watchlist toggles flip the state at once and revert when the request fails.
 * One-shot episode fetches for playing and downloading skip the state and pass their results to
 * callbacks.
 */
package com.meldenor.app.ui.viewmodel

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldenor.app.ads.AdsCenter
import com.meldenor.app.ads.Interstitial
import com.meldenor.app.data.api.dto.EpisodeListItemDto
import com.meldenor.app.data.api.dto.SeasonDto
import com.meldenor.app.data.api.dto.SeriesDetailResponse
import com.meldenor.app.downloads.DownloadsManager
import com.meldenor.app.data.repository.ContentRepository
import com.meldenor.app.data.repository.UserRepository
import com.meldenor.app.ui.components.isSubscribed
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** شاشة تفاصيل مسلسل: details + episodes + reviews + similar */
class DetailViewModel(
    private val seriesId: Int,
    private val contentRepo: ContentRepository = ContentRepository(),
    private val userRepo: UserRepository = UserRepository(),
) : ViewModel() {

    private val _state = MutableStateFlow(DetailUi())
    val state: StateFlow<DetailUi> = _state.asStateFlow()

    init {
        // load sets the loading flag synchronously. After that, both coroutines run independently.
        load()
        loadMe()
    }

    /** يجلب حالة الاشتراك لإبقاء مصدر قرار الإعلان حديثاً */
    private fun loadMe() {
        viewModelScope.launch {
            userRepo.me().onSuccess {
                // Storing the plan with planKnown = true lets checkPaidPlan answer without a
                // request. If the call fails, planKnown stays false.
                AdsCenter.noteSubscription(it.subscriptionTier, it.subscriptionExpiresAt)
                _state.value = _state.value.copy(
                    subscriptionTier = it.subscriptionTier,
                    subscriptionExpiresAt = it.subscriptionExpiresAt,
                    planKnown = true,
                )
            }
        }
    }

    /**
     * يتحقق من خطة المشترك. يستخدم القيمة المعروفة إن توفرت، وإلا يجلبها مرة.
     * onResult(true)=مشترك، false=غير مشترك، null=تعذّر التحقق.
     */
    fun checkPaidPlan(onResult: (Boolean?) -> Unit) {
        val s = _state.value
        // Once the plan is cached, the answer is computed synchronously from tier and expiry, and
        // no coroutine is launched.
        if (s.planKnown) {
            onResult(isSubscribed(s.subscriptionTier, s.subscriptionExpiresAt))
            return
        }
        // This single request caches the plan the same way loadMe does, so later calls take the
        // fast path. On failure the callback receives null rather than false, which keeps
        // "unknown" apart from "not subscribed".
        viewModelScope.launch {
            userRepo.me()
                .onSuccess {
                    AdsCenter.noteSubscription(it.subscriptionTier, it.subscriptionExpiresAt)
                    _state.value = _state.value.copy(
                        subscriptionTier = it.subscriptionTier,
                        subscriptionExpiresAt = it.subscriptionExpiresAt,
                        planKnown = true,
                    )
                    onResult(isSubscribed(it.subscriptionTier, it.subscriptionExpiresAt))
                }
                .onFailure { onResult(null) }
        }
    }

    fun load() {
        // Clearing error means a retry hides the old message while the new request is in flight.
        _state.value = _state.value.copy(loading = true, error = null)
        viewModelScope.launch {
            contentRepo.series(seriesId)
                .onSuccess { d ->
                    val firstSeason = d.seasonsList.firstOrNull()
                    // selectedSeasonId is set before loadEpisodes runs, so loadEpisodes' season
                    // check accepts this result. A series with no seasons gets null here.
                    _state.value = _state.value.copy(
                        loading = false,
                        series = d,
                        selectedSeasonId = firstSeason?.id,
                        isLiked = d.isLiked,
                        isInWatchlist = d.isInWatchlist,
                    )
                    if (firstSeason != null) {
                        loadEpisodes(firstSeason.id)
                    } else {
                        _state.value = _state.value.copy(episodesLoading = false)
                    }
                    // التقييمات + المشابه كأجزاء مستقلة (لا يفشل الصفحة كلها بفشلها)
                    loadReviews()
                    loadSimilar()
                }
                .onFailure { _state.value = _state.value.copy(loading = false, error = it.message) }
        }
    }

    fun selectSeason(seasonId: Int) {
        // Selecting the season that is already selected does nothing, so the list is neither
        // cleared nor fetched again.
        if (_state.value.selectedSeasonId == seasonId) return
        // The previous season's episodes are dropped immediately, so they never appear under the
        // new season while it loads.
        _state.value = _state.value.copy(selectedSeasonId = seasonId, episodes = emptyList())
        loadEpisodes(seasonId)
    }

    /** جلب خفيف لحلقات موسم بلا تلويث حالة العرض */
    fun fetchEpisodesOneShot(seasonId: Int, onReady: (List<EpisodeListItemDto>) -> Unit) {
        // On failure onReady is not called and the state is untouched.
        viewModelScope.launch {
            contentRepo.episodes(seasonId).onSuccess { onReady(it) }
        }
    }

    /**
     * Runs [block] with the first episode of the first season, fetched on demand; shows a toast
     * when there is nothing to play.
     */
    fun playFirstEpisode(context: Context, series: SeriesDetailResponse, block: (EpisodeListItemDto) -> Unit) {
        // Both empty cases, no season and a season with no episodes, share this message, which is
        // worded for a movie or a series.
        val notAvailable = {
            Toast.makeText(
                context,
                if (series.isMovie) "الفيلم غير متوفر بعد." else "لا توجد حلقات بعد.",
                Toast.LENGTH_SHORT,
            ).show()
        }
        // Only the first season is consulted. For seasons [7, 9], the episodes of 7 are fetched
        // and the first entry is played.
        val seasonId = series.seasonsList.firstOrNull()?.id
        if (seasonId == null) {
            notAvailable()
            return
        }
        // block runs after the fetch completes and never runs if the fetch fails.
        fetchEpisodesOneShot(seasonId) { eps ->
            val ep = eps.firstOrNull()
            if (ep == null) {
                notAvailable()
            } else {
                block(ep)
            }
        }
    }

    /** Fetches the picked season's episodes and downloads them all, one after another. */
    fun downloadSeason(context: Context, series: SeriesDetailResponse, picked: SeasonDto) {
        fetchEpisodesOneShot(picked.id) { eps ->
            if (eps.isEmpty()) {
                Toast.makeText(context, "لا توجد حلقات في هذا الموسم.", Toast.LENGTH_SHORT).show()
                return@fetchEpisodesOneShot
            }
            // The batch start and the toast run only when gate invokes this lambda. The count
            // shown is the fetched list size, for example 12 for twelve episodes.
            Interstitial.gate(true) {
                DownloadsManager.startSeasonBatch(context, series.id, series.titleAr, series.posterUrl, eps)
                Toast.makeText(context, "بدأ تحميل " + eps.size + " حلقة", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun retryEpisodes() {
        // Does nothing while no season is selected.
        _state.value.selectedSeasonId?.let { loadEpisodes(it) }
    }

    private fun loadEpisodes(seasonId: Int) {
        // Resetting episodesFailed lets a retry replace the error view with the loading state.
        _state.value = _state.value.copy(episodesLoading = true, episodesFailed = false)
        viewModelScope.launch {
            contentRepo.episodes(seasonId)
                .onSuccess { list ->
                    // تجاهل نتيجة موسم لم يعد محدداً
                    if (_state.value.selectedSeasonId == seasonId)
                        // For example, a season-3 response that arrives after switching to season
                        // 4 is dropped instead of overwriting season 4's list.
                        _state.value = _state.value.copy(episodes = list, episodesLoading = false, episodesFailed = false)
                }
                .onFailure {
                    // The same guard stops a stale failure from marking the current season as
                    // failed.
                    if (_state.value.selectedSeasonId == seasonId)
                        _state.value = _state.value.copy(episodesLoading = false, episodesFailed = true)
                }
        }
    }

    private fun loadReviews() {
        viewModelScope.launch {
            // A failure leaves reviews unchanged and sets no error. submitReview calls this again
            // after posting.
            contentRepo.reviews(seriesId).onSuccess { _state.value = _state.value.copy(reviews = it) }
        }
    }

    private fun loadSimilar() {
        viewModelScope.launch {
            contentRepo.similar(seriesId).onSuccess { _state.value = _state.value.copy(similar = it.results) }
        }
    }

    fun toggleLike() {
        val wasLiked = _state.value.isLiked
        _state.value = _state.value.copy(isLiked = !wasLiked) // تفاؤلي
        viewModelScope.launch {
            val result = if (wasLiked) userRepo.unlike(seriesId) else userRepo.like(seriesId)
            // On failure the flag is restored to the value captured before the flip. It is not
            // toggled a second time.
            result.onFailure { _state.value = _state.value.copy(isLiked = wasLiked) }
        }
    }

    fun toggleWatchlist() {
        val wasInList = _state.value.isInWatchlist
        _state.value = _state.value.copy(isInWatchlist = !wasInList) // تفاؤلي
        viewModelScope.launch {
            val result = if (wasInList) userRepo.removeFromWatchlist(seriesId)
                         else userRepo.addToWatchlist(seriesId)
            result
                .onSuccess {
                    // The message is chosen from the value before the toggle: removal if the
                    // series was already listed, addition otherwise.
                    _state.value = _state.value.copy(
                        toast = if (wasInList) "تمت الإزالة من قائمتك" else "تمت الإضافة إلى قائمتك"
                    )
                }
                .onFailure {
                    _state.value = _state.value.copy(
                        isInWatchlist = wasInList, // تراجع
                        toast = "فشلت العملية، حاول لاحقاً"
                    )
                }
        }
    }

    /** يُمرّر true إلى onDone عند النجاح و false عند الفشل */
    fun submitReview(rating: Int, text: String, onDone: (Boolean) -> Unit) {
        viewModelScope.launch {
            // No state flag tracks the submission, so the caller learns the outcome only through
            // onDone.
            contentRepo.writeReview(seriesId, rating, text)
                .onSuccess {
                    _state.value = _state.value.copy(toast = "تم نشر تقييمك")
                    // Reviews are fetched again rather than updated locally, and onDone(true) does
                    // not wait for that refresh.
                    loadReviews()
                    onDone(true)
                }
                .onFailure {
                    // The exception's message is preferred, and the fixed text is used only when
                    // the exception has none.
                    _state.value = _state.value.copy(toast = it.message ?: "فشل نشر التقييم")
                    onDone(false)
                }
        }
    }

    /**
     * Clearing the field after it is shown means later state emissions no longer carry the same
     * message.
     */
    fun consumeToast() { _state.value = _state.value.copy(toast = null) }
}
