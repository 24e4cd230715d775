package com.meldenor.app.ui.screens.detail

import android.content.Context
import androidx.compose.runtime.MutableState
import com.meldenor.app.data.api.dto.EpisodeListItemDto
import com.meldenor.app.data.api.dto.SeriesDetailResponse
import com.meldenor.app.ui.viewmodel.DetailViewModel

/**
 * Captures the play callback, the dialog state and the episode context, so an episode click
 * becomes a plain no-argument callback.
 */
class TabBodyEpisodeClick(
    val onPlayEpisode: Function2<Int, Long, Unit>,
    val dialogVisible: MutableState<Boolean>,
    val episode: EpisodeListItemDto,
    val series: SeriesDetailResponse,
    val vm: DetailViewModel,
    val context: Context,
) : Function0<Any?> {
    override fun invoke(): Any? {
        return onTabBodyEpisodeClick(onPlayEpisode, dialogVisible, episode, series, vm, context)
    }
}
