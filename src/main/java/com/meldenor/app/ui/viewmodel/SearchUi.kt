package com.meldenor.app.ui.viewmodel

import com.meldenor.app.data.api.dto.SearchResultDto
import com.meldenor.app.data.api.dto.SearchUnderstoodDto

/**
 * Results replace each other through copy, so recent and query persist across searches until
 * changed directly.
 */
data class SearchUi(
    val query: String = "",
    val loading: Boolean = false,
    val results: List<SearchResultDto> = emptyList(),
    val error: String? = null,
    val browse: Boolean = true,
    // Intelligent Arabic search — what the engine understood +
    // an optional "did you mean" line.
    val understood: SearchUnderstoodDto? = null,
    val suggestion: String? = null,
    val relaxed: Boolean = false,
    // Recent searches, most-recent first.
    val recent: List<String> = emptyList(),
)
