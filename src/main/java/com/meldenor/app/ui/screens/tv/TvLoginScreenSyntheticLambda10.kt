package com.meldenor.app.ui.screens.tv

import androidx.compose.runtime.MutableState

import com.meldenor.app.data.repository.AuthRepository

import kotlinx.coroutines.CoroutineScope

/**
 * Captures codeStr at construction, so later text needs a new instance. The states are shared
 * references, not copies.
 */
class TvLoginScreenSyntheticLambda10(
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
