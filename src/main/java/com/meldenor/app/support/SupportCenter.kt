package com.meldenor.app.support

import android.content.Context
import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.data.repository.SupportRepository
import com.meldenor.app.notifications.AppForeground
import com.meldenor.app.notifications.ForegroundLoop
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The support badge: the signed-in user's unread support messages and whether the user is an agent,
 * from support/unread.php, polled while the app is in the foreground and refreshed on demand.
 */
object SupportCenter {
    private const val PERIOD_MS = 30_000L

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val _unread = MutableStateFlow(0)
    private val _isAgent = MutableStateFlow(false)
    private var started = false

    val unread: StateFlow<Int> = _unread.asStateFlow()

    private val agent: StateFlow<Boolean> = _isAgent.asStateFlow()

    /** One flow for every caller, so a screen collecting it keeps its collector across recompositions. */
    fun isAgent(): StateFlow<Boolean> = agent

    /** Starts the foreground poll once per process; MainActivity.onResume asks at once ([refreshSoon]). */
    fun start(context: Context) {
        if (started) return
        started = true
        AppForeground.attach(ForegroundLoop(scope = scope, periodMs = PERIOD_MS, tick = { refresh() }))
    }

    /** Asks at once: on resume, and as soon as a session is stored, so Account shows the role it has. */
    fun refreshSoon() {
        scope.launch { runCatching { refresh() } }
    }

    /** Without a session the badge is cleared; a failed request leaves it as it was. */
    suspend fun refresh() {
        if (ApiClient.sessionStore().getAccessToken().isNullOrBlank()) {
            _unread.value = 0
            _isAgent.value = false
            return
        }
        SupportRepository().unread().onSuccess {
            _unread.value = it.unread
            _isAgent.value = it.isAgent
        }
    }

    /** The open thread has been read. */
    fun markRead() {
        _unread.value = 0
    }
}
