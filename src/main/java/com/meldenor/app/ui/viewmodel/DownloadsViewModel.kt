package com.meldenor.app.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.meldenor.app.downloads.DownloadsManager
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Backs the Downloads tab. Merges the stored downloads
 * ([DownloadsManager.allDownloads]) with the currently-running jobs
 * ([DownloadsManager.activeDownloads]), the resumable-pause index
 * ([DownloadsManager.pausedDownloads]) and the queue
 * ([DownloadsManager.queuedDownloads]) so the screen can show all
 * sections in one consistent flow.
 */
class DownloadsViewModel(app: Application) : AndroidViewModel(app) {

    private val _state = MutableStateFlow(DownloadsUi())
    val state: StateFlow<DownloadsUi> = _state.asStateFlow()

    init {
        // Called before the combine below obtains any DownloadsManager flow.
        DownloadsManager.init(getApplication())
        viewModelScope.launch {
            // combine emits only after all four sources have emitted once, then recomputes on any
            // change; collectLatest writes each result to the state.
            combine(
                DownloadsManager.allDownloads(getApplication()),
                DownloadsManager.activeDownloads,
                DownloadsManager.pausedDownloads(getApplication()),
                DownloadsManager.queuedDownloads,
            ) { list, activeMap, pausedMap, queuedList ->
                val activeIds = activeMap.keys
                // Map order is ignored; active rows are ordered by episode number.
                val activeJobs = activeMap.values
                    .sortedBy { it.episodeNumber }
                // Paused section dedups against active by episodeId — if
                // a download is live, we already render it as active so a
                // paused row for the same episode would be a double entry.
                val pausedJobs = pausedMap.values
                    .filter { it.info.episodeId !in activeIds }
                    .sortedBy { it.info.episodeNumber }
                // Queue section drops anything already promoted into
                // active so a job that just became live doesn't show
                // up in both lists for a tick.
                val queuedTrimmed = queuedList.filter { it.episodeId !in activeIds }
                // Total size covers only stored downloads, e.g. 100 and 250 bytes give 350;
                // active, paused and queued jobs add nothing.
                DownloadsUi(
                    list,
                    activeJobs,
                    pausedJobs,
                    queuedTrimmed,
                    list.sumOf { it.sizeBytes },
                )
            }.collectLatest { s -> _state.value = s }
        }
    }

    /**
     * Launched in viewModelScope, so a delete still running is cancelled when the ViewModel is
     * cleared; the other actions call the manager directly.
     */
    fun delete(episodeId: Int) {
        viewModelScope.launch {
            DownloadsManager.delete(getApplication(), episodeId)
        }
    }

    /**
     * Pause an in-flight download on behalf of the user
     * (source "user").
     */
    fun pause(episodeId: Int) {
        DownloadsManager.pauseDownload(episodeId, "user")
    }

    /** Resume a paused download. */
    fun resume(episodeId: Int) {
        DownloadsManager.resumeDownload(getApplication(), episodeId)
    }

    /** Cancel a single download. */
    fun cancel(episodeId: Int) {
        DownloadsManager.cancelDownload(episodeId)
    }

    /** Mass cancel of the current batch. */
    fun cancelBatch() {
        DownloadsManager.cancelBatch()
    }
}
