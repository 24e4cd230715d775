/*
 * Converts network DTOs into app models: hero DTOs and series detail responses become Hero, and
 * rows and their items become ContentRow and RowItem. Row items also get a remaining-time label
 * computed from progress and duration seconds. Procedural posters take their palette from the id's
 * hash and split the title into two lines, so a given id always maps to the same palette.
 */
package com.meldenor.app.data.api

import com.meldenor.app.data.api.dto.HeroDto
import com.meldenor.app.data.api.dto.RowDto
import com.meldenor.app.data.api.dto.RowItemDto
import com.meldenor.app.data.api.dto.SeriesDetailResponse
import com.meldenor.app.data.models.CastMember
import com.meldenor.app.data.models.ContentRow
import com.meldenor.app.data.models.Hero
import com.meldenor.app.data.models.PosterRef
import com.meldenor.app.data.models.RowItem

/** Procedural poster palettes (three ARGB gradient stops each). */
private val POSTER_PALETTES = listOf(
    listOf(0xFFE50914, 0xFF8B0006, 0xFF000000),
    listOf(0xFF6A1B2A, 0xFF2A0A10, 0xFF000000),
    listOf(0xFF1A3A5A, 0xFF0A1A2A, 0xFF000000),
    listOf(0xFF3A2818, 0xFF1A1008, 0xFF000000),
    listOf(0xFFD4A574, 0xFF6A3A1A, 0xFF1A0A00),
    listOf(0xFF2A4A3A, 0xFF0A1A14, 0xFF000000),
    listOf(0xFFD4606A, 0xFF6A2028, 0xFF1A0A10),
    listOf(0xFF6A0A1A, 0xFF2A0408, 0xFF000000),
)

/**
 * Missing optional fields become "", 0 or 0.0 rather than null. The duration is left as an empty
 * string.
 */
fun HeroDto.toModel(): Hero = Hero(
    id = id.toString(),
    titleAr = titleAr, titleEn = titleEn,
    titleKo = titleKo ?: "", tagline = tagline ?: "",
    year = year ?: 0, seasons = seasons, rating = rating ?: 0.0,
    match = matchPercentage ?: 0,
    genre = genres, genreEn = genresEn,
    desc = description ?: "",
    cast = cast.map { CastMember(it.name, it.role, it.en) },
    episodesCount = episodesCount,
    duration = "",
)

/**
 * featured is true only when rowType is exactly "top10", and continueWatching only for
 * "continue_watching". Any other row type leaves both flags false.
 */
fun RowDto.toModel(): ContentRow = ContentRow(
    title = title, titleEn = titleEn,
    featured = rowType == "top10",
    continueWatching = rowType == "continue_watching",
    items = items.map { it.toModel() },
)

/**
 * posterId is built from the series id, so 42 becomes "synthetic_42". A progress of zero or less
 * becomes null, and a missing progressSeconds becomes 0.
 */
fun RowItemDto.toModel(): RowItem = RowItem(
    id = seriesId.toString(),
    title = title,
    posterId = "synthetic_$seriesId",
    posterUrl = posterUrl,
    rank = rank,
    badge = badge,
    timeRemaining = remainingLabel(progressSeconds, durationSeconds),
    progress = progress?.takeIf { it > 0f },
    episodeId = episodeId,
    progressSeconds = progressSeconds ?: 0,
)

/** "باقي 23 د" from progress + duration seconds. */
private fun remainingLabel(progressSeconds: Int?, durationSeconds: Int?): String? {
    if (progressSeconds == null || durationSeconds == null) return null
    // Example: duration 3000 and progress 1600 give rem 1400. Equal values or a progress past the
    // end give null.
    val rem = durationSeconds - progressSeconds
    if (rem <= 0) return null
    // Integer division truncates, so 1400 gives 23 minutes. Anything under 60 seconds is raised to
    // 1 minute rather than shown as 0.
    val m = (rem / 60).coerceAtLeast(1)
    // From 60 minutes up, the label shows hours and leftover minutes: rem 5000 gives m 83, so 1
    // hour and 23 minutes.
    return if (m >= 60) {
        val h = m / 60
        "باقي ${h} س ${m % 60} د"
    } else "باقي $m د"
}

/**
 * Builds the same Hero as HeroDto.toModel, with identical defaults. A change to one mapping needs
 * the same change in the other.
 */
fun SeriesDetailResponse.toHero(): Hero = Hero(
    id = id.toString(),
    titleAr = titleAr, titleEn = titleEn,
    titleKo = titleKo ?: "", tagline = tagline ?: "",
    year = year ?: 0, seasons = seasons, rating = rating ?: 0.0,
    match = matchPercentage ?: 0,
    genre = genres, genreEn = genresEn,
    desc = description ?: "",
    cast = cast.map { CastMember(it.name, it.role, it.en) },
    episodesCount = episodesCount,
    duration = "",
)

/**
 * Deterministic procedural poster for a series: the palette is picked from the
 * id hash and the title is split into its first word and the remainder.
 */
fun proceduralPosterFor(seriesIdLike: String, title: String): PosterRef {
    // Masking with Int.MAX_VALUE clears the sign bit, so a negative hashCode still gives a
    // non-negative index into the eight palettes.
    val h = (seriesIdLike.hashCode() and Int.MAX_VALUE)
    val palette = POSTER_PALETTES[h % POSTER_PALETTES.size]
    val (firstWord, remaining) = splitTitle(title)
    return PosterRef(
        id = seriesIdLike,
        titleLine1 = firstWord,
        titleLine2 = remaining,
        gradient = palette,
    )
}

/**
 * Splits on single spaces and drops blank pieces. "Hello World Two" gives ("Hello", "World Two").
 * A one-word or blank title returns the untrimmed original, uppercased, with an empty second line.
 */
private fun splitTitle(title: String): Pair<String, String> {
    val words = title.trim().split(' ').filter { it.isNotBlank() }
    if (words.size <= 1) return title.uppercase() to ""
    return words.first() to words.drop(1).joinToString(" ")
}
