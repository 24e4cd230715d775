/*
 * Renders one row of the home column: it converts the row DTO at the index to its model, decides
 * whether TvRow gets the first-focus requester, and supplies a remembered click handler that
 * resumes episodes or opens items.
 */
package com.meldenor.app.ui.screens.tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.meldenor.app.data.api.dto.HeroDto
import com.meldenor.app.data.api.dto.RowDto
import com.meldenor.app.data.api.toModel

/** Item content for the rows column. The first row takes the initial focus
 *  only when there are no heroes. */
internal class TvHomeContentRowItem(
    private val items: List<RowDto>,
    private val heroes: List<HeroDto>,
    private val firstFocus: FocusRequester,
    private val onResumeEpisode: (Int, Long) -> Unit,
    private val onItemClick: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val row = items[index].toModel()
        // Example: with no heroes, index 0 gets firstFocus; with one or more heroes, no row does,
        // since the hero slot passes firstFocus to TvHero.
        val isFirst = heroes.isEmpty() && index == 0
        val onClick = remember(row, onResumeEpisode, onItemClick) {
            TvHomeContentRowClick(row, onResumeEpisode, onItemClick)
        }
        TvRow(
            row = row,
            firstItemFocus = if (isFirst) firstFocus else null,
            onItemClick = onClick,
        )
    }
}
