/*
 * Fills the hero slot of the home list by handing TvHero the hero list, the first-focus requester
 * and a watch callback.
 */
package com.meldenor.app.ui.screens.tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.meldenor.app.data.api.dto.HeroDto

/** [TvHero] slot content. */
internal class TvHomeContentHero(
    private val heroes: List<HeroDto>,
    private val firstFocus: FocusRequester,
    private val onItemClick: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Remembered per onItemClick, so TvHero gets the same wrapper across recompositions until
        // that callback changes.
        val onHeroClick = remember(onItemClick) {
            { id: Int -> onItemClick(id) }
        }
        TvHero(heroes = heroes, firstRequester = firstFocus, onWatch = onHeroClick)
    }
}
