/*
 * Draws one home-screen row for a given list index. It adds a spaced header whose "show all"
 * action is built from the row data, then picks a row layout from the flags of the converted
 * model, and inserts native ad slots between some rows. The row list and callbacks are held by the
 * instance, and invoke runs once per lazy-list index.
 */
package com.meldenor.app.ui.screens.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.meldenor.app.data.api.dto.RowDto
import com.meldenor.app.data.api.toModel
import com.meldenor.app.data.models.ContentRow
import com.meldenor.app.ui.components.NativeAdSlot
import com.meldenor.app.ui.components.RowHeader

class HomeContentItemContent(
    private val items: List<RowDto>,
    private val onShowHistory: () -> Unit,
    private val onShowAll: (Int, String) -> Unit,
    private val onItemClick: (Int) -> Unit,
    private val onResumeEpisode: (Int, Long) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Throws if index is outside items, so the list's item count must match items.size.
        val dto: RowDto = items.get(index)
        Column(modifier = Modifier.fillMaxWidth()) {
            // The first row gets a smaller top gap (24dp) than the rows after it (28dp).
            Spacer(modifier = Modifier.height(if (index == 0) 24.dp else 28.dp))
            RowHeader(
                title = dto.title,
                titleEn = dto.titleEn,
                onShowAll = RowClickAction(dto, onShowHistory, onShowAll),
            )
            Spacer(modifier = Modifier.height(10.dp))
            val model: ContentRow = dto.toModel()
            // The featured flag is checked first, so a row that is both featured and
            // continue-watching renders as Top10Row.
            when {
                model.featured ->
                    Top10Row(
                        row = model,
                        onItemClick = HomeItemIdClick(onItemClick),
                    )
                // Resumes the item's episode from its saved position when it has one; otherwise
                // it is a plain item click.
                model.continueWatching ->
                    ContinueWatchingRow(
                        row = model,
                        onItemClick = HomeResumeOrItemClick(model, onResumeEpisode, onItemClick),
                    )
                else ->
                    StandardRow(
                        row = model,
                        onItemClick = HomeItemIdClick(onItemClick),
                    )
            }
            // Anuncio nativo tras la segunda fila y luego cada cuatro filas.
            if (index == 1 || (index > 1 && (index - 1) % 4 == 0)) {
                // With indices 1, 5 and 9, (5 - 1) % 4 == 0 places an ad, while indices 0, 2, 3
                // and 4 get none.
                Spacer(modifier = Modifier.height(18.dp))
                NativeAdSlot()
            }
        }
    }
}
