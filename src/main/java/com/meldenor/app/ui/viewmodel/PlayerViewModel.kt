/*
 * Loads one episode from the content repository into a state flow and sends playback progress to
 * the user repository. The init block calls load once, so the state ends up holding either the
 * episode or the error message. Reports made during playback run in viewModelScope, which is
 * cancelled with the ViewModel. The exit report runs in a shared companion scope, so a save
 * started while the player closes is not cancelled along with it.
 */
package com.meldenor.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldenor.app.data.repository.ContentRepository
import com.meldenor.app.data.repository.UserRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Player ekranı için:
 *   - Bölüm detayını yükler.
 *   - İlerleme gönderir.
 *   - Çıkışta son konumu kaydeder.
 */
class PlayerViewModel(
    private val episodeId: Int,
    private val contentRepo: ContentRepository = ContentRepository(),
    private val userRepo: UserRepository = UserRepository(),
) : ViewModel() {

    private val _state = MutableStateFlow(PlayerUi())
    val state: StateFlow<PlayerUi> = _state.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Replaces the whole state instead of copying it, so any field not passed here goes
            // back to its PlayerUi default.
            contentRepo.episode(episodeId).onSuccess { ep ->
                _state.value = PlayerUi(loading = false, episode = ep)
            }.onFailure { e ->
                _state.value = PlayerUi(loading = false, error = e.message)
            }
        }
    }

    /** Bölüm detayını (linkleri) yeniden iste ve state'i güncelle. */
    fun refreshLinks() {
        viewModelScope.launch {
            // Copies the current state, so loading and error keep their values; on failure the old
            // episode stays.
            contentRepo.episode(episodeId).onSuccess { ep ->
                _state.value = _state.value.copy(episode = ep)
            }
        }
    }

    /** İlerleme gönder. */
    fun reportProgress(progressSeconds: Int, durationSeconds: Int?, completed: Boolean = false) {
        viewModelScope.launch {
            userRepo.updateHistory(episodeId, progressSeconds, durationSeconds, completed)
        }
    }

    /** Player kapanırken son durumu kaydet — viewModelScope'tan bağımsız bir scope ile. */
    fun reportProgressOnExit(progressSeconds: Int, durationSeconds: Int?, completed: Boolean) {
        // Copying into locals lets the launched block capture only these values, not the ViewModel
        // itself.
        val ep = episodeId
        val repo = userRepo
        exitScope.launch {
            repo.updateHistory(ep, progressSeconds, durationSeconds, completed)
        }
    }

    companion object {
        /**
         * A single scope shared by every instance and never cancelled; SupervisorJob stops one
         * failed save from cancelling the others.
         */
        private val exitScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }
}
