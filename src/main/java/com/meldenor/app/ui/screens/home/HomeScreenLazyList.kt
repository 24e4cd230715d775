/*
 * Captures the home response and its callbacks so the lazy list content can be passed as a single
 * function value, which forwards them with the scope to homeScreenLazyList.
 */
package com.meldenor.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyListScope
import com.meldenor.app.data.api.dto.HomeResponse

class HomeScreenLazyList(
    val data: HomeResponse,
    val onItemClick: (Int) -> Unit,
    val onShowHistory: () -> Unit,
    val onShowAll: (Int, String) -> Unit,
    val onResumeEpisode: (Int, Long) -> Unit
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        homeScreenLazyList(data, onItemClick, onShowHistory, onShowAll, onResumeEpisode, scope)
    }
}
