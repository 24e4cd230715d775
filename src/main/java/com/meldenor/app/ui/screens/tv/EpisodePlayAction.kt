/*
 * Turns a two-argument play callback into a start-time-only one by adding the held episode's id.
 */
package com.meldenor.app.ui.screens.tv

import com.meldenor.app.data.api.dto.EpisodeListItemDto

internal class EpisodePlayAction(
    private val onPlay: (Int, Long) -> Unit,
    private val ep: EpisodeListItemDto,
) : (Long) -> Unit {
    override fun invoke(startSec: Long) {
        onPlay(ep.id, startSec)
    }
}
