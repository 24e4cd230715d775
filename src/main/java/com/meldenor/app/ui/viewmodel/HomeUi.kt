/*
 * Home screen state: either loading, failed with a message, or holding the loaded response.
 */
package com.meldenor.app.ui.viewmodel

import com.meldenor.app.data.api.dto.HomeResponse

sealed class HomeUi {
    data object Loading : HomeUi()
    data class Error(val message: String) : HomeUi()
    data class Ready(val data: HomeResponse) : HomeUi()
}
