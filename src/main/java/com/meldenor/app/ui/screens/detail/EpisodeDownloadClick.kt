package com.meldenor.app.ui.screens.detail

import android.content.Context
import androidx.compose.runtime.MutableState
import com.meldenor.app.data.api.dto.EpisodeListItemDto
import com.meldenor.app.data.api.dto.SeriesDetailResponse
import com.meldenor.app.downloads.DownloadStatus
import com.meldenor.app.ui.viewmodel.DetailViewModel

/**
 * Captures everything the download action needs, so the episode's download click can be passed
 * around as a plain no-argument callback.
 */
class EpisodeDownloadClick(
    val episode: EpisodeListItemDto,
    val downloadStatus: DownloadStatus,
    val subscribed: Boolean,
    val planKnown: Boolean,
    val context: Context,
    val series: SeriesDetailResponse,
    val seasonLocked: Boolean,
    val canDownload: Boolean,
    val onSubscribe: Function0<Unit>,
    val guardPaidPlan: Function1<Function0<Unit>, Unit>,
    val confirmDialog: MutableState<Boolean>,
    val vm: DetailViewModel,
    val lockDialog: MutableState<Boolean>,
) : Function0<Any?> {
    /**
     * Forwards every captured value unchanged to onEpisodeDownloadClick and returns whatever that
     * call returns.
     */
    override fun invoke(): Any? {
        return onEpisodeDownloadClick(episode, downloadStatus, subscribed, planKnown, context, series, seasonLocked, canDownload, onSubscribe, guardPaidPlan, confirmDialog, vm, lockDialog)
    }
}
