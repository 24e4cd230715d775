/*
 * Immutable data class describing one show: three title strings, tagline, numeric stats, two
 * parallel genre lists, description, cast and duration text; equality compares every field.
 */
package com.meldenor.app.data.models

data class Hero(
    val id: String,
    val titleAr: String,
    val titleEn: String,
    val titleKo: String,
    val tagline: String,
    val year: Int,
    val seasons: Int,
    val rating: Double,
    val match: Int,
    val genre: List<String>,
    val genreEn: List<String>,
    val desc: String,
    val cast: List<CastMember>,
    val episodesCount: Int,
    val duration: String
)
