package com.meldenor.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldenor.app.data.repository.ContentRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Lazy / infinite-scroll row: loads a page at a time until the API
 * reports exhaustion. De-duplicates across pages by series id. */
class RowViewModel(
    private val rowId: Int,
    private val repo: ContentRepository = ContentRepository(),
) : ViewModel() {

    private val _state = MutableStateFlow(RowUi())
    val state: StateFlow<RowUi> = _state.asStateFlow()

    private var exhausted = false
    private var inFlight = false
    /** Where the next page starts on the server: duplicates dropped from a page still count. */
    private var nextOffset = 0

    init { loadMore(first = true) }

    fun loadMore(first: Boolean = false) {
        // The first load ignores the exhausted flag, and inFlight stops a second page request
        // while one is still running.
        if (inFlight || (exhausted && !first)) return
        val cur = _state.value
        // Stops once every reported item is loaded, e.g. 40 of 40. A total of 0 never stops paging
        // here.
        if (!first && cur.items.size >= cur.total && cur.total > 0) { exhausted = true; return }
        inFlight = true
        _state.value = cur.copy(
            loading = first,
            loadingMore = !first,
            error = null,
        )
        viewModelScope.launch {
            // Offset is the count the server has sent so far, so after a page of 20 the next page
            // starts at 20 even when some of them were already shown.
            val offset = if (first) 0 else nextOffset
            repo.row(rowId, offset)
                .onSuccess { r ->
                    val seen = _state.value.items.map { it.seriesId }.toHashSet()
                    val merged = _state.value.items + r.items.filter { it.seriesId !in seen }
                    nextOffset = offset + r.items.size
                    // An empty page ends paging even if the total was not reached.
                    if (r.items.isEmpty()) exhausted = true
                    _state.value = RowUi(
                        loading = false, loadingMore = false,
                        title = r.title, rowType = r.rowType,
                        total = r.total, items = merged,
                    )
                }
                .onFailure {
                    _state.value = _state.value.copy(
                        loading = false, loadingMore = false,
                        error = it.message ?: "تعذّر تحميل القسم.",
                    )
                }
            // Cleared after success or failure; a failure leaves exhausted unset, so the next
            // loadMore retries the same offset.
            inFlight = false
        }
    }
}
