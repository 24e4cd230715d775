/*
 * Loads payment status and account details into one PlansUi StateFlow, starting at construction.
 * load runs both repository calls concurrently and applies the status result first, then the
 * account result. noteRequest submits a payment request and then reloads.
 */
package com.meldenor.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldenor.app.ads.AdsCenter
import com.meldenor.app.data.repository.UserRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PlansViewModel(private val repo: UserRepository = UserRepository()) : ViewModel() {
    private val _state = MutableStateFlow(PlansUi())
    val state: StateFlow<PlansUi> = _state.asStateFlow()

    init {
        load()
    }

    fun load() {
        // Sets the loading flag and clears the error before the coroutine starts, so observers see
        // the reset state immediately.
        _state.value = _state.value.copy(loading = true, errorMessage = null)
        viewModelScope.launch {
            val statusDef = async { repo.paymentStatus() }
            val meDef = async { repo.me() }

            // Only the status call can set errorMessage; a failed me() result leaves the account
            // fields unchanged.
            statusDef.await().fold(
                onSuccess = { st ->
                    _state.value = _state.value.copy(
                        paymentInfo = st.paymentInfo,
                        pendingRequest = if (st.hasPending) st else null,
                        loading = false,
                    )
                },
                onFailure = { e -> _state.value = _state.value.copy(errorMessage = e.message, loading = false) },
            )

            meDef.await().onSuccess { me ->
                AdsCenter.noteSubscription(me.subscriptionTier, me.subscriptionExpiresAt)
                _state.value = _state.value.copy(email = me.email, tier = me.subscriptionTier, expiresAt = me.subscriptionExpiresAt)
            }
        }
    }

    fun noteRequest(billing: String, method: String) {
        viewModelScope.launch {
            repo.requestPayment(billing, method)
            // Runs after requestPayment returns, refreshing the status whatever the outcome.
            load()
        }
    }

    /**
     * Called once the UI has shown the error.
     */
    fun consumeError() { _state.value = _state.value.copy(errorMessage = null) }
}
