/*
 * Renders one season chip in a lazy row. The item at the index is cast to a season and labeled
 * with its number. It is selected only when selectedSeasonId is non-null and equals its id, and
 * clicks report that id.
 */
package com.meldenor.app.ui.screens.tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.meldenor.app.data.api.dto.SeasonDto

class SeasonItemContent(
    private val items: List<Any?>,
    private val selectedSeasonId: Int?,
    private val onSelectSeason: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Every entry in items must be a SeasonDto, or the cast throws.
        val s = items[index] as SeasonDto
        TvSeasonChip(
            text = "الموسم ${s.seasonNumber}",
            selected = selectedSeasonId != null && s.id == selectedSeasonId,
            onClick = remember(onSelectSeason, s) { SeasonSelectAction(onSelectSeason, s) },
        )
    }
}
