package com.meldenor.app.ui.viewmodel

import com.meldenor.app.data.repository.ApiException

/** Maps a failure to an auth error: an `ApiException` keeps its code, anything
 *  else becomes a "NETWORK" error; a missing message gets a generic line. */
internal fun Throwable.toUiError(): AuthUi.Error = when (this) {
    is ApiException ->
        AuthUi.Error(code, message ?: "خطأ غير معروف.")
    else ->
        AuthUi.Error("NETWORK", message ?: "فشل الاتصال بالخادم.")
}
