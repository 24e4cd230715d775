/*
 * Keeps the support inbox state in a StateFlow and keeps it fresh. Init loads once with the
 * spinner, then reloads silently every 10 seconds until viewModelScope is cancelled. Query changes
 * and successful broadcasts also start silent reloads, and each reload drops its result if the
 * query changed in the meantime. Broadcasting first uploads the optional image, then reports the
 * reach count or the error through toast.
 */
package com.meldenor.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldenor.app.data.repository.SupportRepository
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** شاشة صندوق وارد الدعم. */
class SupportInboxViewModel(private val repo: SupportRepository = SupportRepository()) : ViewModel() {
    private val _state = MutableStateFlow(SupportInboxUi())
    val state: StateFlow<SupportInboxUi> = _state.asStateFlow()

    init {
        load(silent = false)
        // تحديث دوري كل 10 ثوانٍ
        viewModelScope.launch {
            while (isActive) {
                delay(10_000)
                load(silent = true)
            }
        }
    }

    fun setQuery(q: String) {
        _state.value = _state.value.copy(query = q)
        // Silent reload for the new query; replies to earlier queries that are still in flight are
        // discarded when they arrive.
        load(silent = true)
    }

    fun load(silent: Boolean = false) {
        // A silent reload leaves loading untouched, so the current list stays on screen while
        // polling.
        if (!silent) _state.value = _state.value.copy(loading = true)
        viewModelScope.launch {
            val query = _state.value.query
            repo.threads(query)
                .onSuccess { r ->
                    // A reply for a query the user has since changed would show the wrong threads.
                    if (query != _state.value.query) return@onSuccess
                    _state.value = _state.value.copy(
                        loading = false, threads = r.threads, unreadTotal = r.unreadTotal, error = null
                    )
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(loading = false, error = e.message)
                }
        }
    }

    /** إرسال إعلان جماعي (مع صورة اختيارية). */
    fun broadcast(text: String, scope: String, file: File? = null) {
        // Blocks a second send while one is running; both the success and failure branches clear
        // the flag.
        if (_state.value.sendingBroadcast) return
        _state.value = _state.value.copy(sendingBroadcast = true, toast = null)
        viewModelScope.launch {
            var imagePath: String? = null
            if (file != null) {
                // A failed upload is swallowed: imagePath stays null and the broadcast goes out as
                // text only.
                repo.uploadChatImage(file).getOrNull()?.let { imagePath = it.path }
                // The file is deleted whether or not the upload succeeded, and any exception from
                // the delete is ignored.
                runCatching { file.delete() }
            }
            repo.broadcast(text, imagePath, scope)
                .onSuccess { r ->
                    _state.value = _state.value.copy(
                        sendingBroadcast = false,
                        toast = "وصلت إلى ${r.sent} مستخدم"
                    )
                    // Refreshes threads and the unread total after a successful send, without
                    // showing the spinner.
                    load(silent = true)
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(
                        sendingBroadcast = false, toast = e.message ?: "تعذّر الإرسال"
                    )
                }
        }
    }

    /**
     * Resets toast to null so the same message is not kept in state.
     */
    fun clearToast() { _state.value = _state.value.copy(toast = null) }
}
