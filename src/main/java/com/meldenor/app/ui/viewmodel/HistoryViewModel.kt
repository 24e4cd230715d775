/*
 * Loads grouped history from the repository into a StateFlow as soon as the view model is created,
 * and load() can be called again to retry or refresh.
 */
package com.meldenor.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldenor.app.data.repository.UserRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Backs the History tab — loads the grouped history rows from [UserRepository].
 */
class HistoryViewModel(
    private val repo: UserRepository = UserRepository(),
) : ViewModel() {
    private val _state = MutableStateFlow(HistoryUi())
    val state: StateFlow<HistoryUi> = _state.asStateFlow()

    init { load() }

    fun load() {
        // Keeps the current groups on screen while reloading and clears only the previous error.
        _state.value = _state.value.copy(loading = true, error = null)
        viewModelScope.launch {
            // Either outcome replaces the whole state, so a failure also drops earlier groups, and
            // a missing exception message falls back to a fixed text.
            repo.history()
                .onSuccess { _state.value = HistoryUi(loading = false, groups = it) }
                .onFailure { _state.value = HistoryUi(loading = false, error = it.message ?: "تعذّر تحميل السجل.") }
        }
    }
}
