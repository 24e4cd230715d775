/*
 * Holds the notifications screen state, refreshes it from the user repository, and exposes it as a
 * read-only flow.
 */
package com.meldenor.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.meldenor.app.data.repository.UserRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class NotificationsViewModel(
    private val repo: UserRepository = UserRepository(),
) : ViewModel() {
    private val _state = MutableStateFlow(NotificationsUi())
    val state: StateFlow<NotificationsUi> = _state.asStateFlow()

    init {
        // The fetch and the mark-read call run as independent coroutines, so the fetched unread
        // count may be from before the marking.
        load()
        // Marks the notifications as read once the view model is created; the result is ignored.
        viewModelScope.launch { repo.markNotificationsRead() }
    }

    fun load() {
        // Previous items stay visible during a reload; only the loading flag and the error change.
        _state.value = _state.value.copy(loading = true, error = null)
        viewModelScope.launch {
            // Success rebuilds the whole state from the response; failure keeps the existing items
            // and records the exception message, which may be null.
            repo.notifications()
                .onSuccess { r ->
                    _state.value = NotificationsUi(loading = false, items = r.items, unreadCount = r.unreadCount)
                }
                .onFailure { e -> _state.value = _state.value.copy(loading = false, error = e.message) }
        }
    }
}
