/*
 * Wraps one continue-watching entry as a no-argument action that passes its episode and saved
 * position to playWithGuardResume.
 */
package com.meldenor.app.ui.screens.account

import androidx.compose.runtime.MutableState

import com.meldenor.app.data.api.dto.ContinueWatchItemDto

internal class ContinueWatchPlayAction(
    private val cw: ContinueWatchItemDto,
    private val subscribed: Boolean,
    private val onPlayEpisodeResume: (episodeId: Int, positionMs: Long) -> Unit,
    private val showSubscribeDialog: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Multiplying by 1000L turns seconds into milliseconds as a Long, so 95 s becomes 95000 ms.
     */
    override fun invoke() = playWithGuardResume(subscribed, onPlayEpisodeResume, showSubscribeDialog, cw.episodeId, cw.progressSeconds * 1000L)
}
