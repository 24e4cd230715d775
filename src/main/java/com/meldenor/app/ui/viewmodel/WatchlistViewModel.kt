/*
 * Holds the watchlist screen state in a StateFlow that starts loading as soon as the view model is
 * built. Removal takes the row off the list before the server call returns.
 */
package com.meldenor.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldenor.app.data.repository.UserRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class WatchlistViewModel(
    private val repo: UserRepository = UserRepository(),
) : ViewModel() {
    private val _state = MutableStateFlow(WatchlistUi())
    val state: StateFlow<WatchlistUi> = _state.asStateFlow()

    init {
        load()
    }

    fun load() {
        // Items already shown stay visible while loading, and any earlier error is cleared.
        _state.value = _state.value.copy(loading = true, error = null)
        viewModelScope.launch {
            // Success replaces the whole state, dropping stale fields; failure keeps the items and
            // stores the message.
            repo.watchlist()
                .onSuccess { _state.value = WatchlistUi(loading = false, items = it) }
                .onFailure { e -> _state.value = _state.value.copy(loading = false, error = e.message) }
        }
    }

    /** The row goes at once; a failed removal reloads the list from the server. */
    fun remove(seriesId: Int) {
        // With items for series 4, 7 and 9, remove(7) leaves 4 and 9 on screen at once.
        _state.value = _state.value.copy(items = _state.value.items.filterNot { it.seriesId == seriesId })
        viewModelScope.launch {
            repo.removeFromWatchlist(seriesId).onFailure { load() }
        }
    }
}
