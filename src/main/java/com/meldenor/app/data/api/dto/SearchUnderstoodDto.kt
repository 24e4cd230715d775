package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * How the search engine read the query, as ready-to-show labels. A missing "chips" key decodes to
 * an empty list, so no chip row is shown.
 */
@Serializable
data class SearchUnderstoodDto(
    @SerialName("chips") val labels: List<String> = emptyList(),
) {
    /** The labels to show, blanks and repeats dropped. */
    fun chips(): List<String> = labels.filter { it.isNotBlank() }.distinct()
}
