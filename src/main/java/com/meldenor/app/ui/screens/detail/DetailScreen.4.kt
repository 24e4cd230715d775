package com.meldenor.app.ui.screens.detail

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldenor.app.ads.Interstitial
import com.meldenor.app.data.api.dto.EpisodeListItemDto
import com.meldenor.app.data.api.dto.SeasonDto
import com.meldenor.app.data.api.dto.SeriesDetailResponse
import com.meldenor.app.debug.DebugLog
import com.meldenor.app.downloads.ActiveDownloadInfo
import com.meldenor.app.downloads.DownloadStatus
import com.meldenor.app.downloads.DownloadsManager
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.theme.Ink50
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.viewmodel.DetailViewModel

@Composable
private fun MetaAndActions(
    series: SeriesDetailResponse,
    firstEpisode: EpisodeListItemDto?,
    downloadStatus: DownloadStatus?,
    subscribed: Boolean,
    downloaded: Boolean,
    paused: Boolean,
    downloading: Boolean,
    vm: DetailViewModel,
    onPlay: (episodeId: Int, resumeMs: Long) -> Unit,
    onSubscribe: () -> Unit,
    gate: (() -> Unit) -> Unit,
) {
    val context = LocalContext.current
    var showSeasonPicker by remember { mutableStateOf(false) }
    var qualityPickerFor by remember { mutableStateOf<EpisodeListItemDto?>(null) }
    var resumePrompt by remember { mutableStateOf<EpisodeListItemDto?>(null) }

    // Non-null state shows the dialog. Both choices clear it before playing so the dialog does not
    // reappear on recomposition. Progress is stored in seconds and played in milliseconds, so 90 s
    // resumes at 90000 ms. The 1000L multiplier keeps the product a Long.
    resumePrompt?.let { ep ->
        ResumeDialog(
            episode = ep,
            onResume = {
                resumePrompt = null
                onPlay(ep.id, ep.progressSeconds * 1000L)
            },
            onRestart = {
                resumePrompt = null
                onPlay(ep.id, 0L)
            },
        )
    }

    // Runs [block] with the known first episode, or with the first episode of the
    // first season fetched on demand; shows a toast when there is nothing to play.
    fun withFirstEpisode(block: (EpisodeListItemDto) -> Unit) {
        // The fast path runs [block] synchronously. The fetch path below runs it later from the
        // view model callback, so callers must not rely on it having run by return.
        if (firstEpisode != null) {
            block(firstEpisode)
            return
        }
        val notAvailable = {
            Toast.makeText(
                context,
                if (series.isMovie) "الفيلم غير متوفر بعد." else "لا توجد حلقات بعد.",
                Toast.LENGTH_SHORT,
            ).show()
        }
        // Only the first season is consulted. An empty season list means nothing to play, with no
        // network call.
        val seasonId = series.seasonsList.firstOrNull()?.id
        if (seasonId == null) {
            notAvailable()
            return
        }
        vm.fetchEpisodesOneShot(seasonId) { eps ->
            val ep = eps.firstOrNull()
            if (ep == null) {
                notAvailable()
            } else {
                block(ep)
            }
        }
    }

    // Non-null state shows the picker for that episode. A null quality starts the download without
    // a chosen quality, and the toast then omits the "p" suffix (720 gives "720p").
    qualityPickerFor?.let { ep ->
        QualityPickerDialog(
            onPick = { quality: Int? ->
                DownloadsManager.startDownload(
                    context = context,
                    episode = ActiveDownloadInfo(
                        episodeId = ep.id,
                        seriesId = series.id,
                        seriesTitle = series.titleAr,
                        title = series.titleAr,
                        number = ep.episodeNumber,
                        posterUrl = series.posterUrl,
                        thumbnail = ep.thumbnailUrl,
                        isMovie = series.isMovie,
                        quality = quality,
                    ),
                )
                Toast.makeText(
                    context,
                    if (quality != null) "بدأ التحميل بجودة " + quality + "p" else "بدأ التحميل",
                    Toast.LENGTH_SHORT,
                ).show()
            },
        )
    }

    if (showSeasonPicker) {
        SeasonPickerDialog(
            seasons = series.seasonsList,
            onPick = { picked: SeasonDto ->
                showSeasonPicker = false
                vm.fetchEpisodesOneShot(picked.id) { eps ->
                    if (eps.isEmpty()) {
                        // An empty season starts no batch and never reaches the interstitial gate.
                        Toast.makeText(context, "لا توجد حلقات في هذا الموسم.", Toast.LENGTH_SHORT).show()
                        return@fetchEpisodesOneShot
                    }
                    // The batch and its toast run only inside the gate, after the episodes have
                    // been fetched and checked.
                    Interstitial.gate(true) {
                        DownloadsManager.startSeasonBatch(context, series.id, series.titleAr, series.posterUrl, eps)
                        Toast.makeText(context, "بدأ تحميل " + eps.size + " حلقة", Toast.LENGTH_SHORT).show()
                    }
                }
            },
        )
    }

    Column(Modifier.padding(horizontal = 24.dp)) {
        Row(
            Modifier.fillMaxWidth().padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            HeroPlayButton(
                modifier = Modifier.weight(1f),
                iconName = "Play",
                label = "مشاهدة",
                primary = true,
                onClick = {
                    // Episodes with saved progress ask whether to resume or restart.
                    withFirstEpisode { ep ->
                        if (ep.resumable) {
                            // This opens the ResumeDialog above on the next recomposition instead
                            // of playing directly.
                            resumePrompt = ep
                        } else {
                            onPlay(ep.id, 0L)
                        }
                    }
                },
            )
            HeroPlayButton(
                modifier = Modifier.weight(1f),
                iconName = "DownloadCloud",
                label = "تحميل",
                primary = false,
                onClick = {
                    val epId = firstEpisode?.id
                    DebugLog.i(
                        "DetailScreen",
                        "hero download CLICKED epId=$epId status=$downloadStatus subscribed=$subscribed"
                    )
                    if (downloaded) {
                        // Branch order matters. Finished, paused and running downloads are handled
                        // before the subscription check, so an unsubscribed user can still pause
                        // or resume an existing download.
                        Toast.makeText(
                            context,
                            if (series.isMovie) {
                                "الفيلم محم\u064e\u0651ل — اضغط \"مشاهدة الفيلم\" للتشغيل من التخزين."
                            } else {
                                "محم\u064e\u0651ل — اضغط على الحلقة للمشاهدة من التخزين."
                            },
                            Toast.LENGTH_SHORT,
                        ).show()
                    } else if (paused && epId != null) {
                        // A null epId here means firstEpisode was not loaded, so control falls
                        // through to the later branches instead.
                        DownloadsManager.resumeDownload(context, epId)
                    } else if (downloading && epId != null) {
                        DownloadsManager.pauseDownload(epId)
                    } else if (!subscribed) {
                        // Without a subscription, no download or picker is reached.
                        onSubscribe()
                    } else if (series.isMovie) {
                        // Movies skip the season picker and download their single episode at a
                        // picked quality. The episode may be fetched on demand.
                        withFirstEpisode { ep -> qualityPickerFor = ep }
                    } else if (series.seasonsList.isEmpty()) {
                        Toast.makeText(context, "لا توجد مواسم للتحميل.", Toast.LENGTH_SHORT).show()
                    } else {
                        // The season picker opens only through [gate], and the season batch is
                        // gated again after picking.
                        gate { showSeasonPicker = true }
                    }
                },
            )
        }
    }
}

/** Icon-over-label chip, tinted red when [active]. */
@Composable
private fun SecondaryAction(iconName: String, label: String, active: Boolean = false, onClick: () -> Unit = {}) {
    Column(
        modifier = Modifier.clickable { onClick() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppIcon(
            iconName,
            size = 22.dp,
            color = if (active) Red500 else Ink50,
            strokeWidth = 1.8f,
        )
        Spacer(Modifier.height(4.dp))
        Text(label,
            color = if (active) Red500 else Ink50,
            fontSize = 10.sp, fontWeight = FontWeight.W600, fontFamily = Cairo)
    }
}
