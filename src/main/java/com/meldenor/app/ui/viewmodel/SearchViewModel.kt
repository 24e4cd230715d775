/*
 * Drives a search screen: typing and submitting both go through runSearch, which cancels any
 * earlier search job so that each new query replaces the one before it. Typing waits briefly
 * before querying. Submit runs at once and also records the trimmed query in the recent list. An
 * empty query runs on creation, and clear runs one through the debounced path.
 */
package com.meldenor.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldenor.app.data.repository.ContentRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SearchViewModel(
    private val repo: ContentRepository = ContentRepository(),
) : ViewModel() {

    private val _state = MutableStateFlow(SearchUi())
    val state: StateFlow<SearchUi> = _state.asStateFlow()
    /**
     * Holds the current search so the next call to runSearch can cancel it before starting
     * another.
     */
    private var searchJob: Job? = null

    init { runSearch("", debounce = false) }

    /** Live typing — update the field and debounce. Does NOT write the
     * recent-search list (only a deliberate search lands there). */
    fun setQuery(q: String) {
        _state.value = _state.value.copy(query = q)
        runSearch(q, debounce = true)
    }

    /** A deliberate search. Runs immediately and remembers the query. */
    fun submit(q: String) {
        _state.value = _state.value.copy(query = q)
        runSearch(q, debounce = false)
        remember(q)
    }

    /** Keeps the recent-search list most-recent first, without duplicates, capped at 8. */
    private fun remember(q: String) {
        val t = q.trim()
        if (t.isEmpty()) return
        // Example: recent [a, b] with query "b" gives [b, a]; adding a ninth distinct query drops
        // the oldest one.
        val next = (listOf(t) + _state.value.recent.filterNot { it == t }).take(8)
        _state.value = _state.value.copy(recent = next)
    }

    private fun runSearch(q: String, debounce: Boolean) {
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            // A keystroke during this 260 ms delay cancels the wait, so fast typing sends a
            // request only for the last text.
            if (debounce) delay(260)
            _state.value = _state.value.copy(loading = true)
            repo.search(q.trim())
                .onSuccess {
                    _state.value = _state.value.copy(
                        loading = false,
                        results = it.results,
                        error = null,
                        browse = it.browse,
                        understood = it.understood,
                        suggestion = it.suggestion,
                        relaxed = it.relaxed,
                    )
                }
                .onFailure { _state.value = _state.value.copy(loading = false, error = it.message) }
        }
    }

    fun clear() = setQuery("")
}
