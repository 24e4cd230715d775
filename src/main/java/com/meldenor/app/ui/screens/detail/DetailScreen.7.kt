package com.meldenor.app.ui.screens.detail

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.meldenor.app.data.api.dto.EpisodeListItemDto
import com.meldenor.app.data.api.dto.SeriesDetailResponse
import com.meldenor.app.downloads.DownloadStatus
import com.meldenor.app.ui.viewmodel.DetailUi
import com.meldenor.app.ui.viewmodel.DetailViewModel

// Restart entry points: each one re-invokes its composable with the same arguments on recomposition.
@Composable
private fun floatingChipRestart(label: String, onClick: () -> Unit) = FloatingChip(label, onClick)

@Composable
private fun secondaryActionRestart(icon: String, label: String, primary: Boolean, onClick: () -> Unit) = SecondaryAction(icon, label, primary, onClick)

@Composable
private fun tabBarRestart(active: Tab, tabs: List<Tab>, onSelect: (Tab) -> Unit) = TabBar(active, tabs, onSelect)

/**
 * Arguments are forwarded positionally, and several neighbours share a type (Booleans, () -> Unit
 * lambdas), so a swapped order still compiles.
 */
@Composable
private fun metaAndActionsRestart(
    series: SeriesDetailResponse,
    episode: EpisodeListItemDto?,
    deviceSupportsDownloads: Boolean,
    onDownloadSupportClick: () -> Unit,
    isDownloading: Boolean,
    onStopDownloadClick: () -> Unit,
    onExportClick: () -> Unit,
    onCommentClick: (Int, String) -> Unit,
    hasUserCommented: Boolean,
    onDeleteCommentClick: () -> Unit,
    showCommentSection: Boolean,
    onTabSelect: (Tab) -> Unit,
    episodeVm: DetailViewModel,
) =
    MetaAndActions(series, episode, deviceSupportsDownloads, onDownloadSupportClick, isDownloading, onStopDownloadClick, onExportClick, onCommentClick, hasUserCommented, onDeleteCommentClick, showCommentSection, onTabSelect, episodeVm)

/**
 * Writing the state makes composables that read it recompose; passing null clears the current
 * episode.
 */
private fun setCurrentEpisode(currentEp: MutableState<EpisodeListItemDto?>, episode: EpisodeListItemDto?) { currentEp.value = episode }

/**
 * Same as the current-episode setter, but for the target episode; null is accepted and clears it.
 */
private fun setTargetEpisode(targetEp: MutableState<EpisodeListItemDto?>, episode: EpisodeListItemDto?) { targetEp.value = episode }

// Bridge to the MetaAndActions restart entry point.
@Composable
fun forwardMetaAndActions(
    series: SeriesDetailResponse,
    episode: EpisodeListItemDto?,
    deviceSupportsDownloads: Boolean,
    onDownloadSupportClick: () -> Unit,
    isDownloading: Boolean,
    onStopDownloadClick: () -> Unit,
    onExportClick: () -> Unit,
    onCommentClick: (Int, String) -> Unit,
    hasUserCommented: Boolean,
    onDeleteCommentClick: () -> Unit,
    showCommentSection: Boolean,
    onTabSelect: (Tab) -> Unit,
    episodeVm: DetailViewModel,
) = metaAndActionsRestart(series, episode, deviceSupportsDownloads, onDownloadSupportClick, isDownloading, onStopDownloadClick, onExportClick, onCommentClick, hasUserCommented, onDeleteCommentClick, showCommentSection, onTabSelect, episodeVm)

/**
 * Not composable, so it can be called from click callbacks; currentEp is passed as the state
 * holder rather than its value.
 */
fun forwardPickEpisode(onPlay: (Int, String) -> Unit, currentEp: MutableState<EpisodeListItemDto?>, episode: EpisodeListItemDto, series: SeriesDetailResponse, episodeVm: DetailViewModel, ctx: Context) = pickEpisode(onPlay, currentEp, episode, series, episodeVm, ctx)

/**
 * Plain reads and writes of the dialog state; no range or emptiness check is applied here.
 */
private fun reviewDialogRating(rating: MutableState<Int>): Int = rating.value

private fun setReviewDialogRating(rating: MutableState<Int>, value: Int) { rating.value = value }

internal fun reviewDialogBody(body: MutableState<String>): String = body.value

private fun setReviewDialogBody(body: MutableState<String>, value: String) { body.value = value }

/**
 * Reading the value inside composition subscribes the caller to later DetailUi changes.
 */
internal fun detailScreenUi(ui: androidx.compose.runtime.State<DetailUi>): DetailUi = ui.value

internal fun setDetailScreenTab(activeTab: MutableState<Tab>, tab: Tab) { activeTab.value = tab }

@Composable
private fun reviewDialogRestart(seriesTitle: String, onDismiss: () -> Unit, onSubmit: (Int, String) -> Unit) = ReviewDialog(seriesTitle, onDismiss, onSubmit)

/**
 * onOpenSeries and onOpenPlayer have the same (Tab) -> Unit type, so their order against
 * DetailScreen is not checked by the compiler.
 */
@Composable
private fun detailScreenRestart(
    seriesId: Int,
    onBack: () -> Unit,
    onPlay: (Int, String) -> Unit,
    onOpenSeries: (Tab) -> Unit,
    onAuthExpired: () -> Unit,
    onOpenPlayer: (Tab) -> Unit,
    viewModel: DetailViewModel,
) =
    DetailScreen(seriesId, onBack, onPlay, onOpenSeries, onAuthExpired, onOpenPlayer, viewModel)

@Composable
private fun heroRestart(series: SeriesDetailResponse, onPlayClick: () -> Unit) = Hero(series, onPlayClick)

/**
 * Not composable. isDownloading and hasUserCommented are adjacent Booleans, so the forwarding
 * order must match episodeAction exactly.
 */
fun forwardEpisodeAction(
    episode: EpisodeListItemDto,
    dlStatus: DownloadStatus,
    canDownload: Boolean,
    deviceSupportsDownloads: Boolean,
    context: Context,
    series: SeriesDetailResponse,
    isDownloading: Boolean,
    hasUserCommented: Boolean,
    onCommentClick: () -> Unit,
    onTabSelect: (Tab) -> Unit,
    currentEp: MutableState<EpisodeListItemDto?>,
    episodeVm: DetailViewModel,
    shown: MutableState<Boolean>,
) = episodeAction(episode, dlStatus, canDownload, deviceSupportsDownloads, context, series, isDownloading, hasUserCommented, onCommentClick, onTabSelect, currentEp, episodeVm, shown)
