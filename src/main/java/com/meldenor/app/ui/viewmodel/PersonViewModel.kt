/*
 * Fetches one person by the name fixed at construction as soon as it is created, and republishes
 * the outcome as a state flow.
 */
package com.meldenor.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.meldenor.app.data.repository.ContentRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Loads a person's page by name. */
class PersonViewModel(
    private val name: String,
    private val repo: ContentRepository = ContentRepository(),
) : ViewModel() {
    private val _state = MutableStateFlow(PersonUi())
    val state: StateFlow<PersonUi> = _state.asStateFlow()

    init { load() }

    fun load() {
        // A reload keeps the last loaded person on screen while it is loading.
        _state.value = _state.value.copy(loading = true, error = null)
        viewModelScope.launch {
            // Failure clears any previously loaded person and falls back to a fixed message when
            // the exception has none.
            repo.person(name)
                .onSuccess { p -> _state.value = PersonUi(loading = false, person = p) }
                .onFailure { e ->
                    _state.value = PersonUi(
                        error = e.message ?: "تعذّر تحميل أعمال الممثل.",
                        loading = false, person = null,
                    )
                }
        }
    }
}
