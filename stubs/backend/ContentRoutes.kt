// Stand-in for the app's backend, for tests and local runs; not the real server.
// This file: /api/content/* and /api/app/* (catalogue, rows, series and episodes with the caller's
// progress, reviews, people, search, app version, ads config), computed from the state on each call.
package backend

import java.time.Duration
import java.time.Instant
import kotlin.math.roundToInt
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

val Call.state: BackendState get() = backend.state
fun slug(s: String) = s.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')
fun frac(p: Int, d: Int): Double = if (d <= 0) 0.0 else (p.toDouble() / d).coerceIn(0.0, 1.0).let { (it * 1000).roundToInt() / 1000.0 }
fun episodeLabel(t: Title, s: Season, e: Episode) = if (t.type == "movie") "Movie" else "S${s.number} · E${e.number}"
fun relative(from: Instant?, now: Instant): String {
    val s = Duration.between(from ?: now, now).seconds
    return when {
        s < 60 -> "just now"
        s < 3600 -> "${s / 60} min ago"
        s < 86400 -> "${s / 3600} h ago"
        s < 30 * 86400 -> "${s / 86400} d ago"
        else -> fmt(from!!).take(10)
    }
}

fun Call.poster(t: Title) = "${base}media/poster/${t.id}.png"
fun Call.backdrop(t: Title) = "${base}media/backdrop/${t.id}.png"
fun Call.thumb(e: Episode) = "${base}media/thumb/${e.id}.png"
fun Call.personImage(p: Person) = "${base}media/person/${slug(p.nameEn)}.png"

fun Call.rowItem(t: Title, rank: Int? = null) =
    obj("series_id" to t.id, "title" to t.titleAr, "title_en" to t.titleEn, "poster_url" to poster(t), "rank" to rank, "badge" to t.badge)
fun Call.pageItem(t: Title) = obj("series_id" to t.id, "title" to t.titleAr, "title_en" to t.titleEn, "poster_url" to poster(t),
    "rating" to t.rating, "year" to t.year, "is_movie" to (t.type == "movie"))
fun Call.cast(t: Title) = t.cast.map { c ->
    val p = state.person(c.person)
    obj("name" to (p?.name ?: c.person), "role" to c.role, "en" to (p?.nameEn ?: c.person), "image" to p?.let { personImage(it) })
}
fun Call.hero(t: Title) = obj(
    "id" to t.id, "title_ar" to t.titleAr, "title_en" to t.titleEn, "title_ko" to t.titleKo, "description" to t.description,
    "tagline" to t.tagline, "poster_url" to poster(t), "backdrop_url" to backdrop(t), "trailer_youtube_id" to t.trailerYoutubeId,
    "year" to t.year, "rating" to t.rating, "match_percentage" to t.rating?.let { (it * 10).roundToInt().coerceIn(50, 99) },
    "age_rating" to t.ageRating, "quality" to t.quality, "genres" to t.genres, "genres_en" to t.genresEn, "cast" to cast(t),
    "seasons" to t.seasons.size, "episodes_count" to t.seasons.sumOf { it.episodes.size },
)
fun seasonJson(s: Season) = obj("id" to s.id, "season_number" to s.number, "title" to s.title, "name" to "Season ${s.number}", "episodes_count" to s.episodes.size)

fun matches(t: Title, type: String?, genre: String?) = (type == null || t.type == type) &&
    (genre == null || (t.genresEn + t.genres).any { it.equals(genre, true) })

/** Popularity: likes plus distinct viewers, over all users. */
fun BackendState.popularity(t: Title): Int {
    val eps = t.seasons.flatMap { s -> s.episodes.map { it.id } }.toSet()
    return likes.values.count { t.id in it } + history.filter { it.episodeId in eps }.map { it.userId }.distinct().size
}
fun BackendState.top10() = titles.sortedWith(compareByDescending<Title> { popularity(it) }.thenByDescending { it.rating ?: 0.0 }).take(10)

/** The caller's unfinished episodes, newest first, one per title. */
fun Call.continueWatching(): List<Pair<HistoryEntry, Triple<Title, Season, Episode>>> =
    state.history.filter { it.userId == user.id && !it.completed && it.progressSeconds > 0 }
        .sortedByDescending { it.updatedAt }
        .mapNotNull { h -> state.episode(h.episodeId)?.let { h to it } }
        .distinctBy { it.second.first.id }

fun Call.rowTitles(r: RowDef): List<Title> = when (r.rowType) {
    "top10" -> state.top10()
    "continue_watching" -> continueWatching().map { it.second.first }
    else -> if (r.seriesIds.isNotEmpty()) r.seriesIds.mapNotNull(state::title)
    else state.titles.filter { matches(it, r.type, r.genre) }.sortedWith(
        when (r.sort) {
            "year" -> compareByDescending { it.year ?: 0 }
            "title" -> compareBy { it.titleEn }
            else -> compareByDescending { it.rating ?: 0.0 }
        })
}

fun Call.rowJson(r: RowDef, max: Int = 20): JsonObject {
    val items = when (r.rowType) {
        "continue_watching" -> continueWatching().take(max).map { (h, tse) ->
            JsonObject(rowItem(tse.first) + obj("episode_id" to tse.third.id, "progress_seconds" to h.progressSeconds,
                "duration_seconds" to h.durationSeconds, "progress" to frac(h.progressSeconds, h.durationSeconds)))
        }
        "top10" -> rowTitles(r).mapIndexed { i, t -> rowItem(t, i + 1) }
        else -> rowTitles(r).take(max).map { rowItem(it) }
    }
    return obj("id" to r.id, "title" to r.title, "title_en" to r.titleEn, "row_type" to r.rowType, "items" to items)
}

internal fun StubBackend.contentRoutes() {
    route("GET", "/api/content/home.php") {
        val heroes = state.heroes.mapNotNull(state::title).map { hero(it) }
        val filters = state.categories.map { obj("key" to it.key, "label" to it.label) }
            .let { if (state.categories.none { it.key == "all" }) listOf(obj("key" to "all", "label" to "All")) + it else it }
        obj("hero" to heroes.firstOrNull(), "heroes" to heroes, "categories" to state.categories.filter { it.key != "all" }.map { it.label },
            "category_filters" to filters, "rows" to state.rows.map { rowJson(it) }.filter { (it["items"] as List<*>).isNotEmpty() })
    }

    route("GET", "/api/content/category.php") {
        val key = q("key")?.takeIf { it.isNotBlank() } ?: fail(422, "VALIDATION", "Missing query parameter: key")
        val cat = state.categories.firstOrNull { it.key == key } ?: if (key == "all") CategoryDef("all", "All") else fail(404, "NOT_FOUND", "No such category.")
        val items = state.titles.filter { matches(it, cat.type, cat.genre) }.sortedByDescending { it.rating ?: 0.0 }
        obj("key" to key, "label" to cat.label, "count" to items.size, "items" to items.map { rowItem(it) })
    }

    route("GET", "/api/content/row.php") {
        val r = state.rows.firstOrNull { it.id == qInt("row_id") } ?: fail(404, "NOT_FOUND", "No such row.")
        val offset = (q("offset")?.toIntOrNull() ?: 0).coerceAtLeast(0)
        val limit = (q("limit")?.toIntOrNull() ?: 30).coerceIn(1, 100)
        val all = rowTitles(r)
        obj("id" to r.id, "title" to r.title, "title_en" to r.titleEn, "row_type" to r.rowType, "total" to all.size,
            "offset" to offset, "limit" to limit, "items" to all.drop(offset).take(limit).map { pageItem(it) })
    }

    route("GET", "/api/content/series.php") {
        val t = state.existingTitle(qInt("id"))
        JsonObject(hero(t) + obj("seasons_list" to t.seasons.map(::seasonJson), "is_featured" to (t.featured || t.id in state.heroes),
            "is_liked" to (state.likes[user.id]?.contains(t.id) == true),
            "is_in_watchlist" to (state.watchlist[user.id]?.contains(t.id) == true),
            "reviews_count" to state.reviews.count { it.seriesId == t.id }, "content_type" to t.type))
    }

    route("GET", "/api/content/seasons.php") {
        val t = state.existingTitle(qInt("series_id"))
        obj("series_id" to t.id, "seasons" to t.seasons.map(::seasonJson))
    }

    route("GET", "/api/content/episodes.php") {
        val (t, s) = state.season(qInt("season_id")) ?: fail(404, "NOT_FOUND", "This season does not exist.")
        val mine = state.history.filter { it.userId == user.id }.associateBy { it.episodeId }
        obj("season_id" to s.id, "series_id" to t.id, "episodes" to s.episodes.sortedBy { it.number }.map { e ->
            val h = mine[e.id]
            obj("id" to e.id, "episode_number" to e.number, "title_ar" to e.titleAr, "title_en" to e.titleEn,
                "description" to e.description, "duration_minutes" to e.durationMinutes, "air_date" to e.airDate,
                "thumbnail_url" to thumb(e), "progress_seconds" to (h?.progressSeconds ?: 0),
                "duration_seconds" to (h?.durationSeconds ?: (e.durationMinutes * 60)), "watched" to (h?.completed ?: false))
        })
    }

    route("GET", "/api/content/episode.php") {
        val (t, s, e) = state.episode(qInt("id")) ?: fail(404, "NOT_FOUND", "This episode does not exist.")
        val exp = now().epochSecond + state.settings.mediaLinkTtlSeconds
        val qualities = Media.HEIGHTS.map { h -> obj("label" to "${h}p", "height" to h, "url" to media.videoUrl(base, e.id, h, exp)) }
        obj("id" to e.id, "episode_number" to e.number, "title_ar" to e.titleAr, "title_en" to e.titleEn, "description" to e.description,
            "video_url" to qualities.last()["url"], "subtitle_url" to "${base}media/subs/${e.id}.vtt", "qualities" to qualities,
            "link_expires_at" to exp, "duration_minutes" to e.durationMinutes, "air_date" to e.airDate, "thumbnail_url" to thumb(e),
            "season_id" to s.id, "season_number" to s.number, "series_id" to t.id, "series_title" to t.titleAr,
            "series_poster" to poster(t), "content_type" to t.type,
            "scenes" to e.scenes.map { obj("start_ms" to it.startMs, "end_ms" to it.endMs, "category" to it.category, "action" to it.action) })
    }

    route("GET", "/api/content/similar.php") {
        val t = state.existingTitle(qInt("series_id"))
        val listed = t.similar.mapNotNull(state::title)
        val byGenre = state.titles.filter { o -> o.id != t.id && o.genresEn.any { it in t.genresEn } }.sortedByDescending { it.rating ?: 0.0 }
        obj("series_id" to t.id, "results" to (listed + byGenre).filter { it.id != t.id }.distinctBy { it.id }.take(12).map { rowItem(it) })
    }

    route("GET", "/api/content/reviews.php") {
        val t = state.existingTitle(qInt("series_id"))
        val list = state.reviews.filter { it.seriesId == t.id }.sortedWith(compareByDescending<Review> { it.createdAt }.thenByDescending { it.id })
        val buckets = (1..5).associateWith { b -> list.count { (it.rating + 1) / 2 == b } }
        val avg = if (list.isEmpty()) 0.0 else (list.sumOf { it.rating }.toDouble() / list.size * 10).roundToInt() / 10.0
        obj("series_id" to t.id, "reviews" to list.map { r ->
            obj("id" to r.id, "rating" to r.rating, "text" to r.text, "likes" to r.likes, "time_human" to relative(parseTs(r.createdAt), now()),
                "created_at" to r.createdAt, "user_name" to r.userName, "avatar_letter" to (r.userName.trim().firstOrNull()?.uppercase() ?: "?"),
                "is_english" to (r.text.any { it in 'A'..'Z' || it in 'a'..'z' } && r.text.none { it in '\u0600'..'\u06FF' }),
                "is_mine" to (r.userId == user.id))
        }, "aggregate" to obj("avg" to avg, "total" to list.size,
            "distribution" to buckets.mapKeys { "r${it.key}" } + buckets.mapKeys { "${it.key}" }))
    }

    route("POST", "/api/content/reviews.php") {
        val t = state.existingTitle(needInt("series_id"))
        val rating = needInt("rating")
        if (rating !in 1..10) fail(422, "VALIDATION", "The rating must be between 1 and 10.")
        val text = (str("text") ?: "").trim()
        if (text.isEmpty() || text.length > 2000) fail(422, "VALIDATION", "Write a comment (up to 2000 characters).")
        val mine = state.reviews.firstOrNull { it.seriesId == t.id && it.userId == user.id }
        val r = mine ?: Review(state.nextReviewId++, t.id, user.id, user.name, rating, text).also { state.reviews += it }
        r.rating = rating; r.text = text; r.userName = user.name; r.createdAt = fmt(now())
        obj("message" to if (mine == null) "Review posted." else "Review updated.", "review_id" to r.id)
    }

    route("GET", "/api/content/person.php") {
        val name = q("name")?.trim()?.takeIf { it.isNotEmpty() } ?: fail(422, "VALIDATION", "Missing query parameter: name")
        val p = state.person(name)
        val names = setOfNotNull(name.lowercase(), p?.name?.lowercase(), p?.nameEn?.lowercase())
        val works = state.titles.mapNotNull { t -> t.cast.firstOrNull { it.person.lowercase() in names }?.let { t to it.role } }
        if (p == null && works.isEmpty()) fail(404, "NOT_FOUND", "No one by that name.")
        obj("name" to (p?.name ?: name), "name_en" to (p?.nameEn ?: name), "image" to p?.let { personImage(it) },
            "works" to works.map { (t, role) ->
                obj("id" to t.id, "title_ar" to t.titleAr, "title_en" to t.titleEn, "poster_url" to poster(t), "year" to t.year,
                    "rating" to t.rating, "type" to t.type, "role" to role, "genres" to t.genres)
            }, "count" to works.size, "movies" to works.count { it.first.type == "movie" }, "series" to works.count { it.first.type != "movie" })
    }

    route("GET", "/api/content/search.php") { search(this) }

    route("GET", "/api/app/version.php", auth = false) {
        val v = state.appVersion
        val code = q("version_code")?.toIntOrNull() ?: 0
        // 0 (or none) means the app could not read its own version code: no update is forced then.
        obj("min_version_code" to v.minVersionCode, "latest_version_code" to v.latestVersionCode,
            "latest_version_name" to v.latestVersionName, "apk_url" to (backend.httpsBaseUrl ?: base) + "files/" + v.apkFile,
            "notes" to v.notes, "must_update" to (code in 1 until v.minVersionCode), "update_available" to (code in 1 until v.latestVersionCode),
            "google_client_id" to v.googleClientId, "flavor" to (q("flavor") ?: "phone"))
    }

    route("GET", "/api/app/ads.php", auth = false) {
        val cfg = snakeJson.encodeToJsonElement(AdsConfig.serializer(), state.ads).toString().replace("{base}", base)
        kotlinx.serialization.json.Json.parseToJsonElement(cfg).jsonObject
    }
}

private val TYPE_WORDS = mapOf("movie" to "movie", "movies" to "movie", "film" to "movie", "films" to "movie",
    "series" to "tv", "show" to "tv", "shows" to "tv", "tv" to "tv")

private fun lev(a: String, b: String): Int {
    var prev = IntArray(b.length + 1) { it }
    for (i in 1..a.length) {
        val cur = IntArray(b.length + 1).also { it[0] = i }
        for (j in 1..b.length) cur[j] = minOf(prev[j] + 1, cur[j - 1] + 1, prev[j - 1] + if (a[i - 1] == b[j - 1]) 0 else 1)
        prev = cur
    }
    return prev[b.length]
}

/** Empty q: browse (top rated). Otherwise: type words, genres and a year are "understood" as filters; the
 *  rest must appear in a title, a cast name or a genre; with no hit, a fuzzy match gives relaxed results and a suggestion
 *  (a near match outside the filters gives the suggestion alone). */
private fun search(c: Call): JsonObject = with(c) {
    fun result(t: Title) = obj("id" to t.id, "title_ar" to t.titleAr, "title_en" to t.titleEn, "poster_url" to poster(t),
        "type" to t.type, "year" to t.year, "rating" to t.rating, "genres" to t.genres)
    val query = (q("q") ?: "").trim().lowercase()
    if (query.isEmpty()) {
        val top = state.titles.sortedByDescending { it.rating ?: 0.0 }
        return obj("results" to top.map(::result), "count" to top.size, "browse" to true)
    }
    val genres = state.titles.flatMap { it.genresEn }.distinct()
    var type: String? = null; var genre: String? = null; var year: Int? = null
    val rest = query.split(Regex("\\s+")).filter { w ->
        when {
            w in TYPE_WORDS -> { type = TYPE_WORDS[w]; false }
            genres.any { it.equals(w, true) } -> { genre = genres.first { it.equals(w, true) }; false }
            w.length == 4 && w.toIntOrNull() in 1950..2100 -> { year = w.toInt(); false }
            else -> true
        }
    }.joinToString(" ")
    val chips = listOfNotNull(type?.let { if (it == "movie") "Movies" else "Series" }, genre, year?.toString())
    fun hay(t: Title) = (listOfNotNull(t.titleAr, t.titleEn, t.titleKo) + t.genres + t.genresEn +
        t.cast.flatMap { r -> listOfNotNull(r.person, state.person(r.person)?.name) }).joinToString(" | ").lowercase()
    val pool = state.titles.filter { matches(it, type, genre) && (year == null || it.year == year) }
    var hits = pool.filter { rest.isEmpty() || rest in hay(it) }.sortedByDescending { it.rating ?: 0.0 }
    var relaxed = false; var suggestion: String? = null
    if (hits.isEmpty() && rest.isNotEmpty()) {
        fun near(titles: List<Title>) = titles.map { t ->
            val words = listOf(t.titleEn, t.titleAr).map { it.lowercase() }.flatMap { listOf(it) + it.split(' ') }
            t to words.minOf { lev(rest, it) }
        }.filter { it.second <= maxOf(1, rest.length / 3) }.sortedBy { it.second }
        val scored = near(pool)
        hits = scored.map { it.first }; relaxed = hits.isNotEmpty()
        // A near match that the type, genre or year filter leaves out is only suggested, with no results.
        suggestion = scored.ifEmpty { near(state.titles) }.firstOrNull()?.first?.titleEn
    }
    obj("results" to hits.map(::result), "count" to hits.size, "browse" to false, "relaxed" to relaxed, "suggestion" to suggestion,
        "understood" to chips.takeIf { it.isNotEmpty() }?.let { obj("chips" to it) }, "q" to query)
}
