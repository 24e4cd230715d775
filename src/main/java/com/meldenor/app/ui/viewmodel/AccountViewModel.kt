/*
 * Loads the account screen's data (profile, watchlist, history and notifications) with four
 * concurrent requests and publishes them as one AccountUi snapshot through a StateFlow. The
 * watchlist, device and pairing actions call the server and then run load again, so the screen
 * re-reads server state instead of patching it locally; revokeDevice and approvePairing reload
 * only on success.
 */
package com.meldenor.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldenor.app.ads.AdsCenter
import com.meldenor.app.data.api.dto.NotificationsResponse
import com.meldenor.app.data.repository.ApiException
import com.meldenor.app.data.repository.AuthRepository
import com.meldenor.app.data.repository.UserRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AccountViewModel(
    private val repo: UserRepository = UserRepository(),
) : ViewModel() {
    private val _state = MutableStateFlow(AccountUi())
    val state: StateFlow<AccountUi> = _state.asStateFlow()

    init {
        load()
    }

    fun load() {
        // Turns on loading and clears the old error at once, while copy keeps the previous data
        // visible until the new results arrive.
        _state.value = _state.value.copy(loading = true, error = null)
        viewModelScope.launch {
            // All four requests start before any await, so the total wait is that of the slowest
            // request, not the sum of all four.
            val meDef = async { repo.me() }
            val wlDef = async { repo.watchlist() }
            val hDef = async { repo.history() }
            val nDef = async { repo.notifications() }
            val me = meDef.await()
            // Subscription details reach AdsCenter only when the profile request succeeded.
            me.getOrNull()?.let { dto ->
                AdsCenter.noteSubscription(dto.subscriptionTier, dto.subscriptionExpiresAt)
            }
            // Only a profile failure sets error; a failed watchlist, history or notifications
            // request just falls back to an empty default.
            _state.value = _state.value.copy(
                loading = false,
                me = me.getOrNull(),
                watchlist = wlDef.await().getOrDefault(emptyList()),
                history = hDef.await().getOrDefault(emptyList()),
                notifications = nDef.await().getOrDefault(NotificationsResponse()),
                error = me.exceptionOrNull()?.message,
            )
        }
    }

    fun removeFromWatchlist(seriesId: Int) {
        viewModelScope.launch {
            // The reload runs whether the removal succeeded or not, because its result is ignored.
            repo.removeFromWatchlist(seriesId)
            load()
        }
    }

    fun revokeDevice(sessionId: Int) {
        viewModelScope.launch {
            repo.revokeDevice(sessionId).onSuccess { load() }
        }
    }

    /** يوافق على تسجيل دخول جهاز آخر بالرمز ويبلغ النتيجة عبر onResult. */
    fun approvePairing(code: String, onResult: (String) -> Unit, onNeedsSubscription: () -> Unit = {}) {
        viewModelScope.launch {
            AuthRepository().pairApprove(code)
                .onSuccess { response ->
                    onResult("تم تسجيل الدخول على ${response.deviceName ?: "الشاشة"} ✓")
                    load()
                }
                .onFailure {
                    // A SUBSCRIPTION_REQUIRED error gets a fixed message and also triggers
                    // onNeedsSubscription; any other failure reports the exception message or a
                    // fallback text.
                    if (it is ApiException && it.code == "SUBSCRIPTION_REQUIRED") {
                        onResult("الدخول على التلفاز والكمبيوتر للمشتركين.")
                        onNeedsSubscription()
                    } else onResult(it.message ?: "تعذّر تسجيل الدخول بهذا الرمز.")
                }
        }
    }
}
