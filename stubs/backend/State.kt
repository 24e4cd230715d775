// Stand-in for the app's backend (ApiClient.BASE_URL), for tests and local runs; not the real server.
// This file: the in-memory state, loaded from stubs/backend/seed.json. Every class is public and mutable,
// so a test can read it and change it (for example make a user a subscriber) while the server runs.
// Handlers run under synchronized(state); a test that changes state during requests should do the same.
@file:OptIn(ExperimentalSerializationApi::class)

package backend

import java.io.File
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNamingStrategy

/** Wire and seed timestamps: `yyyy-MM-dd HH:mm:ss`, UTC. */
val TS: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
fun fmt(t: Instant): String = TS.format(t)
fun parseTs(s: String?): Instant? = runCatching { Instant.from(TS.parse(s!!.trim())) }.getOrNull()

/** snake_case keys in seed.json and in the ads/payment objects sent to the app. */
val snakeJson = Json { namingStrategy = JsonNamingStrategy.SnakeCase; ignoreUnknownKeys = true; encodeDefaults = true }

@Serializable class Settings(
    var maxSessions: Int = 2, var accessTtlSeconds: Long = 3600, var refreshTtlDays: Long = 30,
    var otpTtlSeconds: Long = 600, var pairTtlSeconds: Long = 300, var mediaLinkTtlSeconds: Long = 6 * 3600,
)

@Serializable class AppVersion(
    var minVersionCode: Int = 1, var latestVersionCode: Int = 1, var latestVersionName: String = "1.0",
    var notes: String? = null, var googleClientId: String = "", var apkFile: String = "update.apk",
)

@Serializable class PaymentInfo(
    var monthlyUsd: Double = 1.99, var yearlyUsd: Double = 18.0, var whatsappNumber: String = "",
    var whatsappLink: String = "", var telegramHandle: String = "", var telegramLink: String = "",
)

// Ads config as AdsConfigDto reads it. "{base}" in a URL is replaced by the server's base URL when served.
@Serializable class NativeAd(var enabled: Boolean = false, var url: String = "", var maxHeight: Int = 320)
@Serializable class SocialAd(
    var enabled: Boolean = false, var url: String = "", var height: Int = 210, var chance: Int = 30,
    var cooldownSeconds: Int = 240, var autoDismissSeconds: Int = 25,
)
@Serializable class InterstitialAd(var enabled: Boolean = false, var url: String = "", var seconds: Int = 5, var cooldownSeconds: Int = 0)
@Serializable class PlayerAds(
    var enabled: Boolean = false, var firstMinutes: Int = 2, var intervalMinutes: Int = 20, var skipSeconds: Int = 5,
    var vastUrl: String = "", var webUrl: String = "", var webSeconds: Int = 30,
)
@Serializable class VpnPolicy(var block: Boolean = false, var message: String = "")
@Serializable class AdsConfig(
    var enabled: Boolean = false, var native: NativeAd = NativeAd(), var social: SocialAd = SocialAd(),
    var minSessionSeconds: Int = 45, var forSubscribers: Boolean = false, var vpn: VpnPolicy = VpnPolicy(),
    var interstitial: InterstitialAd = InterstitialAd(), var player: PlayerAds = PlayerAds(),
)

/** A subscriber is a user whose tier is not "free" and whose expiry (yyyy-MM-dd HH:mm:ss UTC) is in the future. */
@Serializable class User(
    var id: Int, var email: String, var name: String, var password: String,
    var verified: Boolean = true, var isAgent: Boolean = false,
    var subscriptionTier: String = "free", var subscriptionExpiresAt: String? = null,
    var phone: String? = null, var avatarUrl: String? = null,
)

@Serializable class Person(var name: String, var nameEn: String, var color: String = "#777777")
@Serializable class CastRef(var person: String, var role: String)
@Serializable class Scene(var startMs: Long, var endMs: Long, var category: Int = 0, var action: String = "cover")
@Serializable class Episode(
    var id: Int, var number: Int, var titleAr: String, var titleEn: String? = null, var description: String? = null,
    var durationMinutes: Int = 45, var airDate: String? = null, var scenes: List<Scene> = emptyList(),
)
@Serializable class Season(var id: Int, var number: Int, var title: String? = null, var episodes: MutableList<Episode> = mutableListOf())

/** A series (type "tv") or a movie (type "movie": one season holding one episode). */
@Serializable class Title(
    var id: Int, var type: String = "tv", var titleAr: String, var titleEn: String, var titleKo: String? = null,
    var description: String? = null, var tagline: String? = null, var year: Int? = null, var rating: Double? = null,
    var ageRating: String? = null, var quality: String? = null, var genres: List<String> = emptyList(),
    var genresEn: List<String> = emptyList(), var cast: List<CastRef> = emptyList(),
    var seasons: MutableList<Season> = mutableListOf(), var similar: List<Int> = emptyList(),
    var trailerYoutubeId: String? = null, var color: String = "#555555", var badge: String? = null, var featured: Boolean = false,
)

/** Home filter chip: `type` and/or `genre` (English) select the titles. */
@Serializable class CategoryDef(var key: String, var label: String, var type: String? = null, var genre: String? = null)

/** Home row. row_type "top10" and "continue_watching" are computed; others filter by type/genre or list series_ids. */
@Serializable class RowDef(
    var id: Int, var title: String, var titleEn: String, var rowType: String = "standard",
    var type: String? = null, var genre: String? = null, var sort: String = "rating", var seriesIds: List<Int> = emptyList(),
)

// In these, seed.json gives hours_ago; the loader turns it into created_at/updated_at.
@Serializable class Review(
    var id: Int = 0, var seriesId: Int, var userId: Int? = null, var userName: String, var rating: Int, var text: String,
    var likes: Int = 0, var createdAt: String = "", var hoursAgo: Double = 0.0,
)
/** userId null means every user gets it; readBy holds the ids of users who marked it read. */
@Serializable class Notification(
    var id: Int = 0, var userId: Int? = null, var kind: String, var title: String, var body: String? = null,
    var seriesId: Int? = null, var pushed: Boolean = false, var createdAt: String = "", var hoursAgo: Double = 0.0,
    val readBy: MutableSet<Int> = mutableSetOf(),
)
@Serializable class HistoryEntry(
    var userId: Int, var episodeId: Int, var progressSeconds: Int, var durationSeconds: Int = 0,
    var completed: Boolean = false, var updatedAt: String = "", var hoursAgo: Double = 0.0,
)
/** One support thread per user: userId is the thread's owner (thread_id == user_id). sender is "user" or "support". */
@Serializable class SupportMessage(
    var id: Int = 0, var userId: Int, var sender: String, var senderId: Int? = null, var body: String? = null,
    var imageUrl: String? = null, var broadcast: Boolean = false, var readByUser: Boolean = false,
    var readByAgent: Boolean = false, var createdAt: String = "", var hoursAgo: Double = 0.0,
)

// Runtime-only records.
class Session(
    val id: Int, val userId: Int, var deviceId: String, var deviceName: String, var kind: String,
    var refreshToken: String, var refreshExpiresAt: Instant, val createdAt: Instant, var lastSeen: Instant,
    var revoked: Boolean = false,
)
class Challenge(val id: String, val email: String, var code: String, var expiresAt: Instant, var attempts: Int = 0)
class PairCode(
    val code: String, val deviceId: String, val deviceName: String, val expiresAt: Instant,
    var approvedBy: Int? = null, var used: Boolean = false,
)
class PaymentRequest(
    val id: Int, val userId: Int, val billing: String, val method: String, val amountUsd: Double,
    var status: String, val createdAt: String,
)
class PushToken(var userId: Int, val token: String, var platform: String, var updatedAt: String)
/** An uploaded image, served at /uploads/<name>. */
class Upload(val name: String, val userId: Int, val contentType: String, val bytes: ByteArray)

@Serializable class Seed(
    val settings: Settings = Settings(), val appVersion: AppVersion = AppVersion(), val paymentInfo: PaymentInfo = PaymentInfo(),
    val ads: AdsConfig = AdsConfig(), val users: List<User> = emptyList(), val persons: List<Person> = emptyList(),
    val titles: List<Title> = emptyList(), val heroes: List<Int> = emptyList(), val categories: List<CategoryDef> = emptyList(),
    val rows: List<RowDef> = emptyList(), val reviews: List<Review> = emptyList(),
    val notifications: List<Notification> = emptyList(), val history: List<HistoryEntry> = emptyList(),
    val supportMessages: List<SupportMessage> = emptyList(),
)

class BackendState(seed: Seed, val startedAt: Instant) {
    val settings = seed.settings
    var appVersion = seed.appVersion
    var paymentInfo = seed.paymentInfo
    var ads = seed.ads
    val users = seed.users.onEach { it.email = it.email.trim().lowercase() }.toMutableList()
    val persons = seed.persons.toMutableList()
    val titles = seed.titles.toMutableList()
    val heroes = seed.heroes.toMutableList()
    val categories = seed.categories.toMutableList()
    val rows = seed.rows.toMutableList()
    private fun ago(h: Double) = fmt(startedAt.minusSeconds((h * 3600).toLong()))
    val reviews = seed.reviews.onEachIndexed { i, r -> r.id = i + 1; r.createdAt = ago(r.hoursAgo) }.toMutableList()
    val notifications = seed.notifications.sortedByDescending { it.hoursAgo }
        .onEachIndexed { i, n -> n.id = i + 1; n.createdAt = ago(n.hoursAgo) }.toMutableList()
    val history = seed.history.onEach { it.updatedAt = ago(it.hoursAgo) }.toMutableList()
    val supportMessages = seed.supportMessages.sortedByDescending { it.hoursAgo }
        .onEachIndexed { i, m -> m.id = i + 1; m.createdAt = ago(m.hoursAgo) }.toMutableList()
    val sessions = mutableListOf<Session>()
    /** userId -> liked series ids. */
    val likes = mutableMapOf<Int, MutableSet<Int>>()
    /** userId -> watchlist series ids, oldest first. */
    val watchlist = mutableMapOf<Int, MutableList<Int>>()
    val paymentRequests = mutableListOf<PaymentRequest>()
    val pushTokens = mutableListOf<PushToken>()
    /** name -> upload (avatars and chat images). */
    val uploads = mutableMapOf<String, Upload>()
    /** userId -> current avatar upload. */
    val avatars = mutableMapOf<Int, Upload>()
    /** email -> signup OTP challenge; email -> password-reset code. */
    val otps = mutableMapOf<String, Challenge>()
    val resetCodes = mutableMapOf<String, Challenge>()
    val pairCodes = mutableMapOf<String, PairCode>()
    /** VAST tracking pings received, as "event" query values. */
    val adEvents = mutableListOf<String>()

    var nextUserId = (users.maxOfOrNull { it.id } ?: 0) + 1
    var nextSessionId = 1
    var nextReviewId = reviews.size + 1
    var nextNotificationId = notifications.size + 1
    var nextMessageId = supportMessages.size + 1
    var nextPaymentId = 1
    var nextUploadId = 1

    fun user(id: Int?) = users.firstOrNull { it.id == id }
    fun userByEmail(email: String?) = users.firstOrNull { it.email == email?.trim()?.lowercase() }
    fun title(id: Int?) = titles.firstOrNull { it.id == id }
    fun existingTitle(id: Int?) = title(id) ?: fail(404, "NOT_FOUND", "This title does not exist.")
    fun person(name: String) = persons.firstOrNull { it.name.equals(name, true) || it.nameEn.equals(name, true) }
    fun season(id: Int?) = titles.firstNotNullOfOrNull { t -> t.seasons.firstOrNull { it.id == id }?.let { t to it } }
    /** (title, season, episode) of an episode id. */
    fun episode(id: Int?): Triple<Title, Season, Episode>? = titles.firstNotNullOfOrNull { t ->
        t.seasons.firstNotNullOfOrNull { s -> s.episodes.firstOrNull { it.id == id }?.let { Triple(t, s, it) } }
    }
    fun isSubscriber(u: User, now: Instant = Instant.now()): Boolean =
        !u.subscriptionTier.equals("free", true) && (parseTs(u.subscriptionExpiresAt)?.isAfter(now) ?: false)

    companion object {
        fun load(path: String, now: Instant): BackendState {
            val f = File(path)
            require(f.isFile) { "seed file not found: ${f.absolutePath} (run from the project root or pass the path)" }
            return BackendState(snakeJson.decodeFromString(Seed.serializer(), f.readText()), now)
        }
    }
}
