/*
 * Drives a support chat screen by publishing SupportChatUi copies through a StateFlow.
 * Construction loads the whole thread, then polls every three seconds for messages after the
 * newest known id and appends unseen ones. The sending flag lets only one text or image send run
 * at a time.
 */
package com.meldenor.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldenor.app.data.repository.SupportRepository
import com.meldenor.app.support.SupportCenter
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SupportChatViewModel(
    private val otherUserId: Int? = null,
    private val repo: SupportRepository = SupportRepository()
) : ViewModel() {

    private val _state = MutableStateFlow(SupportChatUi())
    val state: StateFlow<SupportChatUi> = _state.asStateFlow()

    private var poller: Job? = null

    init {
        load()
        poller = viewModelScope.launch {
            // Cancellation ends the loop; delay comes first, so the first pull follows load by
            // three seconds.
            while (isActive) {
                delay(3_000)
                pullNew()
            }
        }
    }

    override fun onCleared() {
        poller?.cancel()
        super.onCleared()
    }

    fun load() {
        // Clears any old error; success replaces the message list rather than merging.
        _state.value = _state.value.copy(loading = true, error = null)
        viewModelScope.launch {
            repo.thread(otherUserId).onSuccess { r ->
                _state.value = _state.value.copy(
                    loading = false,
                    messages = r.messages,
                    isAgent = r.isAgent,
                    other = r.user
                )
                SupportCenter.markRead()
            }.onFailure {
                _state.value = _state.value.copy(loading = false, error = it.message)
            }
        }
    }

    /** Lädt nur neue Nachrichten seit der letzten bekannten ID (inkrementelles Polling). */
    private suspend fun pullNew() {
        // Without any message there is no id to poll from, so polling waits until load or send
        // adds one.
        val lastId = _state.value.messages.lastOrNull()?.id ?: return
        repo.thread(otherUserId, lastId).onSuccess { r ->
            if (r.messages.isEmpty()) return
            // Deduplicates by id: list 1,2,3 and response 3,4 append only 4, so messages already
            // added by send are not repeated.
            val existing = _state.value.messages.map { it.id }.toHashSet()
            val fresh = r.messages.filter { it.id !in existing }
            if (fresh.isNotEmpty()) {
                _state.value = _state.value.copy(messages = _state.value.messages + fresh)
                SupportCenter.markRead()
            }
        }
    }

    fun send(text: String) {
        val t = text.trim()
        // Drops blank text such as "  " and refuses a second send while one is pending.
        if (t.isEmpty() || _state.value.sending) return
        _state.value = _state.value.copy(sending = true, error = null)
        viewModelScope.launch {
            repo.send(body = t, toUserId = otherUserId).onSuccess { m ->
                _state.value = _state.value.copy(
                    messages = _state.value.messages + listOfNotNull(m), sending = false
                )
            }.onFailure {
                _state.value = _state.value.copy(sending = false, error = it.message)
            }
        }
    }

    fun sendImage(file: File) {
        if (_state.value.sending) return
        _state.value = _state.value.copy(sending = true, error = null)
        viewModelScope.launch {
            // Uploads first, then sends the returned path without a body; failure at either step
            // resets sending and shows that step's error.
            repo.uploadChatImage(file).onSuccess { img ->
                repo.send(body = null, imagePath = img.path, toUserId = otherUserId).onSuccess { m ->
                    _state.value = _state.value.copy(
                        messages = _state.value.messages + listOfNotNull(m), sending = false
                    )
                }.onFailure {
                    _state.value = _state.value.copy(sending = false, error = it.message)
                }
            }.onFailure {
                _state.value = _state.value.copy(sending = false, error = it.message)
            }
            // Runs after both outcomes, so the local file is removed even when sending failed;
            // delete errors are swallowed.
            runCatching { file.delete() }
        }
    }
}
