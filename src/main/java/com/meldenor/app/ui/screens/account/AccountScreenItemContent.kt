/*
 * Renders the account's continue-watching list as a horizontally scrolling row of ContinueCard
 * items, followed by a fixed gap. Each card's click handler is a ContinueWatchPlayAction built
 * from that item, the subscription flag, the resume callback and the shared dialog state.
 */
package com.meldenor.app.ui.screens.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.meldenor.app.data.api.dto.MeResponse

// Horizontal "continue watching" row on the account screen.
internal class AccountScreenItemContent(
    private val me: MeResponse,
    private val onPlayEpisodeResume: (Int, Long) -> Unit,
    private val subscribed: Boolean,
    private val showSubscribeDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Items are keyed by episodeId so cards keep their state when the list changes;
            // LazyRow requires these keys to be unique, so two entries with the same episodeId
            // would fail at runtime.
            items(me.continueWatching, key = { it.episodeId }) { item ->
                ContinueCard(
                    item = item,
                    onClick = ContinueWatchPlayAction(item, subscribed, onPlayEpisodeResume, showSubscribeDialog),
                )
            }
        }
        // Adds 20dp of vertical space below the row, even when continueWatching is empty.
        Spacer(Modifier.height(20.dp))
    }
}
