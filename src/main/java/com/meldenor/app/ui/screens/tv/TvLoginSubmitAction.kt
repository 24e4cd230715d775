package com.meldenor.app.ui.screens.tv

import androidx.compose.runtime.MutableState

import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.data.repository.AuthRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Captures codeStr at construction, so later text needs a new instance. The states are shared
 * references, not copies.
 */
class TvLoginSubmitAction(
  public val stepState: MutableState<*>,
  public val scope: CoroutineScope,
  public val codeState: MutableState<*>,
  public val qrUrlState: MutableState<*>,
  public val repository: AuthRepository,
  public val codeStr: String,
  public val errorState: MutableState<*>,
  public val loadingState: MutableState<*>,
  public val onLoggedIn: Function0<Unit>
) : Function0<Any> {
  /**
   * Forwards every captured value to onTvLoginSubmit and returns its result unchanged.
   */
  public override operator fun invoke(): Any = onTvLoginSubmit(stepState, scope, codeState, qrUrlState, repository, codeStr, errorState, loadingState, onLoggedIn)
}

/**
 * Submits a pairing code once: polls it, and signs in when the server answers with tokens;
 * otherwise the server's message goes to errorState. The QR states are left as they are.
 */
@Suppress("UNCHECKED_CAST")
internal fun onTvLoginSubmit(
  stepState: MutableState<*>, scope: CoroutineScope, codeState: MutableState<*>, qrUrlState: MutableState<*>,
  repository: AuthRepository, codeStr: String, errorState: MutableState<*>, loadingState: MutableState<*>,
  onLoggedIn: () -> Unit,
): Any = scope.launch {
  (loadingState as MutableState<Boolean>).value = true
  (errorState as MutableState<String?>).value = null
  repository.pairPoll(codeStr, ApiClient.sessionStore().getDeviceId())
    .onSuccess { if (it.accessToken != null) onLoggedIn() }
    .onFailure { errorState.value = it.message }
  loadingState.value = false
}
