/*
 * Lays out one lazy list item that shows three statistics from the user's response side by side,
 * each in a Stat cell, then adds vertical space before the next item. Each value passes through
 * arabic before display, and each label is a fixed string.
 */
package com.meldenor.app.ui.screens.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.meldenor.app.data.api.dto.MeResponse

// Row of three equally weighted account statistics followed by a spacer.
internal class AccountScreenStatsItem(
    private val me: MeResponse,
) {
    /**
     * The itemScope parameter is unused; the Row and Spacer are emitted directly into the item.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // spacedBy puts 8dp only between cells, not at the edges. Top alignment keeps the cells
        // lined up at the top when their heights differ.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 0.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each cell has weight 1f, so the width left after 20dp padding per side and two 8dp
            // gaps is split evenly. For a 400dp row, 400 − 40 − 16 = 344dp, about 114.7dp per
            // cell.
            Stat(
                value = arabic(me.stats.hoursWatched),
                label = "ساعة مشاهدة",
                modifier = Modifier.weight(1f),
            )
            Stat(
                value = arabic(me.stats.seriesCount),
                label = "مسلسل",
                modifier = Modifier.weight(1f),
            )
            Stat(
                value = arabic(me.stats.watchlistCount),
                label = "في قائمتي",
                modifier = Modifier.weight(1f),
            )
        }
        // The spacer belongs to this item, so its 20dp counts toward the item's own height.
        Spacer(Modifier.height(20.dp))
    }
}
