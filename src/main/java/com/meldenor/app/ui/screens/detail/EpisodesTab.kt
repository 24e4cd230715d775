/*
 * Renders a series' episode list under an optional season dropdown, with one row per episode and a
 * download control at the end of each row. EpisodesTab keeps only the dropdown's open flag. Season
 * choice, playback, subscription and retry all go back to the caller through callbacks, and the
 * caller also supplies the episode list. EpisodeRow either opens a resume dialog or starts
 * playback at zero, and it passes DownloadButton an ActiveDownloadInfo built from the series and
 * the episode. DownloadButton collects the DownloadsManager progress flow for its episode,
 * rechecks the on-disk state on each status change, and maps the combined state to one colour, one
 * icon and one tap action.
 */
package com.meldenor.app.ui.screens.detail

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldenor.app.ads.Interstitial
import com.meldenor.app.data.api.dto.EpisodeListItemDto
import com.meldenor.app.data.api.dto.SeriesDetailResponse
import com.meldenor.app.debug.DebugLog
import com.meldenor.app.downloads.ActiveDownloadInfo
import com.meldenor.app.downloads.DownloadStatus
import com.meldenor.app.downloads.DownloadsManager
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.components.DownloadQualityDialog
import com.meldenor.app.ui.components.PosterImage
import com.meldenor.app.ui.components.ResumeDialog
import com.meldenor.app.ui.theme.Anton
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Green
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.Ink400
import com.meldenor.app.ui.theme.Ink500
import com.meldenor.app.ui.theme.Ink800
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.SpaceGrotesk
import com.meldenor.app.ui.theme.White

/**
 * Shows the season picker only when the series has seasons, then one row for each item in
 * episodes. When episodes is empty it shows a spinner if isLoading, otherwise a retry prompt if
 * hasError, otherwise an empty-season message, so isLoading wins when both flags are set. After
 * onSelectSeason the caller must supply new episodes and selectedSeasonId, because this function
 * never loads anything itself.
 */
@Composable
fun EpisodesTab(
    series: SeriesDetailResponse,
    episodes: List<EpisodeListItemDto>,
    selectedSeasonId: Int?,
    onSelectSeason: (seasonId: Int) -> Unit,
    onPlayEpisode: (episodeId: Int, positionMs: Long) -> Unit,
    subscribed: Boolean = true,
    onSubscribeClick: () -> Unit = {},
    isLoading: Boolean = false,
    hasError: Boolean = false,
    onRetry: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // The dropdown's open flag is local and survives recomposition. It closes after a season is
    // picked or when the header is tapped a second time.
    var seasonsExpanded by remember { mutableStateOf(false) }
    // This is null when selectedSeasonId is null or matches no season, and the header label then
    // falls back to season number 1.
    val selectedSeason = series.seasonsList.firstOrNull { it.id == selectedSeasonId }

    Column(modifier = modifier.fillMaxWidth()) {
        // Season picker (only if there are seasons)
        if (series.seasonsList.isNotEmpty()) {
            // Box sizes itself to its largest child, so opening the menu (40dp top padding plus
            // its items) grows this Box and pushes the episode list down rather than floating over
            // it.
            Box {
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .background(Ink500)
                        .border(1.dp, Ink400, RoundedCornerShape(6.dp))
                        .clickable { seasonsExpanded = !seasonsExpanded }
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Text(
                        text = "الموسم ${selectedSeason?.seasonNumber ?: 1}",
                        color = White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.W700,
                        fontFamily = Cairo,
                    )
                    AppIcon(name = "chevronDown", size = 14.dp, color = White, strokeWidth = 2.5f)
                }

                if (seasonsExpanded) {
                    Column(
                        modifier = Modifier
                            .padding(top = 40.dp)
                            .clip(RoundedCornerShape(6.dp))
                            .background(Ink500)
                            .border(1.dp, Ink400, RoundedCornerShape(6.dp))
                            .width(160.dp),
                    ) {
                        // Adds one entry per season, and the entry whose id equals
                        // selectedSeasonId is tinted and coloured Red500. A title is appended
                        // after a dash only when it is non-null; for example, season 2 titled "X"
                        // shows the season label, then 2, then " — X".
                        series.seasonsList.forEach { season ->
                            val active = season.id == selectedSeasonId
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(if (active) Color(0x1AE50914) else Color.Transparent)
                                    .clickable {
                                        // The pick is reported before the menu closes, but the
                                        // highlighted entry only moves once the caller passes back
                                        // a new selectedSeasonId.
                                        onSelectSeason(season.id)
                                        seasonsExpanded = false
                                    }
                                    .padding(horizontal = 14.dp, vertical = 10.dp),
                            ) {
                                Text(
                                    text = "الموسم ${season.seasonNumber}" + (season.title?.let { " — $it" } ?: ""),
                                    color = if (active) Red500 else White,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.W600,
                                    fontFamily = Cairo,
                                )
                            }
                        }
                    }
                }
            }
            // This spacer exists only together with the picker, so a series without seasons starts
            // directly at the episode list.
            Spacer(Modifier.height(16.dp))
        }

        // Episodes list
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // Rows are emitted in order without key(). EpisodeRow keys its dialog flag by ep.id,
            // so a slot that now shows a different episode starts with the dialog closed.
            episodes.forEach { ep ->
                EpisodeRow(series, ep, onPlayEpisode, subscribed, onSubscribeClick)
            }
            // The loading, error and empty branches apply only to an empty list. Once any episodes
            // are present, isLoading and hasError have no visible effect.
            if (episodes.isEmpty()) {
                when {
                    isLoading -> Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 28.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(34.dp),
                            color = Red500,
                            strokeWidth = 3.dp,
                        )
                    }
                    hasError -> Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 20.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        Text(
                            text = "تعذّر تحميل الحلقات — تحقّق من الاتصال.",
                            color = Ink100,
                            fontSize = 12.sp,
                            fontFamily = Cairo,
                        )
                        Text(
                            text = "إعادة المحاولة",
                            modifier = Modifier
                                .clip(RoundedCornerShape(6.dp))
                                .background(Red500)
                                .clickable(onClick = onRetry)
                                .padding(horizontal = 18.dp, vertical = 8.dp),
                            color = White,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.W700,
                            fontFamily = Cairo,
                        )
                    }
                    else -> Text(
                        text = "لا توجد حلقات في هذا الموسم.",
                        color = Ink100,
                        fontSize = 12.sp,
                        fontFamily = Cairo,
                    )
                }
            }
        }
    }
}

/**
 * Lays out one episode: a 130×75 thumbnail with overlays, a text column that takes the remaining
 * width, and the download button at the end. Tapping anywhere on the row except the download
 * button either opens ResumeDialog or plays from zero, depending on ep.resumable.
 */
@Composable
private fun EpisodeRow(
    series: SeriesDetailResponse,
    ep: EpisodeListItemDto,
    onPlayEpisode: (episodeId: Int, positionMs: Long) -> Unit,
    subscribed: Boolean = true,
    onSubscribeClick: () -> Unit = {},
) {
    // Keyed by ep.id so the flag resets whenever this row is recomposed for another episode.
    var showResume by remember(ep.id) { mutableStateOf(false) }
    if (showResume) {
        // Both dialog choices close the dialog before calling onPlayEpisode. Resume converts
        // seconds to milliseconds, so a progressSeconds of 754 starts playback at 754000 ms, while
        // restart passes 0.
        val resumeTitle = "الحلقة ${ep.episodeNumber} — ${ep.titleAr}"
        ResumeDialog(
            title = resumeTitle,
            positionSeconds = ep.progressSeconds,
            durationSeconds = ep.durationSeconds,
            onResume = { showResume = false; onPlayEpisode(ep.id, ep.progressSeconds * 1000L) },
            onRestart = { showResume = false; onPlayEpisode(ep.id, 0L) },
            onDismiss = { showResume = false },
        )
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                // Only resumable is consulted here; progressSeconds matters only inside the
                // dialog.
                if (ep.resumable) showResume = true
                else onPlayEpisode(ep.id, 0L)
            },
        verticalAlignment = Alignment.Top,
    ) {
        // 130×75 poster with play / check / progress overlay
        Box(modifier = Modifier.size(130.dp, 75.dp)) {
            // posterId is built from the series id alone, so every episode row of a series passes
            // the same id, and only imageUrl differs between episodes.
            PosterImage(
                posterId = "synthetic_${series.id}",
                modifier = Modifier.size(130.dp, 75.dp),
                cornerRadius = 6.dp,
                showTitle = false,
                imageUrl = ep.thumbnailUrl,
            )
            // Full-size scrim over the thumbnail, darker for watched episodes (0.62 alpha against
            // 0.30).
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(Color.Black.copy(alpha = if (ep.watched) 0.62f else 0.30f)),
            )
            if (ep.watched) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(4.dp)
                        .clip(CircleShape)
                        .background(Green)
                        .padding(3.dp),
                ) {
                    AppIcon(name = "check", size = 9.dp, color = Ink800, strokeWidth = 3f)
                }
            }
            // Progress bar along the bottom edge
            if (!ep.watched && ep.progressFraction > 0f) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .height(3.dp)
                        .background(Color.White.copy(alpha = 0.30f)),
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(ep.progressFraction)
                            .height(3.dp)
                            .background(Red500),
                    )
                }
            }
            // The play badge is purely visual; taps reach the row's clickable rather than this
            // Box.
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(32.dp)
                    .clip(CircleShape)
                    .background(Color.Black.copy(alpha = 0.6f))
                    .border(1.5.dp, White, CircleShape),
                contentAlignment = Alignment.Center,
            ) { AppIcon("play", 12.dp, White) }
            // The duration badge is drawn only when durationMinutes is non-null, and shows the
            // minutes followed by a unit suffix.
            ep.durationMinutes?.let {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(4.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(Color.Black.copy(alpha = 0.7f))
                        .padding(horizontal = 5.dp, vertical = 1.dp),
                ) {
                    Text(
                        text = "$it د",
                        color = White,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.W700,
                        fontFamily = Cairo,
                    )
                }
            }
        }

        Spacer(Modifier.width(12.dp))

        // weight(1f) gives this column whatever width is left after the poster, the two spacers
        // and the 40dp download button.
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.Bottom) {
                // Pads to two digits: 3 becomes "03", 12 stays "12", and 123 stays "123".
                Text(
                    text = ep.episodeNumber.toString().padStart(2, '0'),
                    color = Ink100,
                    fontSize = 16.sp,
                    fontFamily = Anton,
                    letterSpacing = 1.sp,
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    text = ep.titleAr,
                    color = if (ep.watched) Ink100 else White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W800,
                    fontFamily = Cairo,
                    letterSpacing = (-0.3).sp,
                )
                if (ep.watched) {
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = "شوهدت",
                        color = Green,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.W700,
                        fontFamily = Cairo,
                    )
                }
            }
            Spacer(Modifier.height(4.dp))
            // Shown only when the description is non-null and not blank, and cut to two lines with
            // an ellipsis.
            ep.description?.takeIf { it.isNotBlank() }?.let {
                Text(
                    text = it,
                    color = Ink100,
                    fontSize = 11.sp,
                    fontFamily = Cairo,
                    lineHeight = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
            }
            // The air date is shown exactly as received. Its spacer sits inside the let, so no gap
            // appears when the date is absent.
            ep.airDate?.let {
                Spacer(Modifier.height(6.dp))
                Text(
                    text = it,
                    color = Ink200,
                    fontSize = 10.sp,
                    fontFamily = SpaceGrotesk,
                )
            }
        }

        Spacer(Modifier.width(8.dp))

        // A fresh ActiveDownloadInfo is built on each recomposition. preferredHeight keeps its
        // default here and is only set through copy once a quality is picked.
        DownloadButton(
            ActiveDownloadInfo(
                episodeId = ep.id,
                seriesId = series.id,
                seriesTitle = series.titleAr,
                episodeTitle = ep.titleAr,
                episodeNumber = ep.episodeNumber,
                seriesPosterUrl = series.posterUrl,
                thumbnailUrl = ep.thumbnailUrl,
            ),
            subscribed = subscribed,
            onSubscribe = onSubscribeClick,
        )
    }
}

/**
 * Derives one display state with the priority done, then paused, then active, then idle. A tap
 * acts on that state: it informs, resumes, pauses, asks for a subscription, or opens the quality
 * picker.
 */
@Composable
private fun DownloadButton(
    info: ActiveDownloadInfo,
    subscribed: Boolean = true,
    onSubscribe: () -> Unit = {},
) {
    val context = LocalContext.current
    // collectAsState is called without an initial value, which compiles only on a StateFlow, so
    // progress always holds the flow's current value for this episode.
    val progress by DownloadsManager.progressFlow(info.episodeId)
        .collectAsState()

    // isDownloaded starts as false until the effect below has run, so the first frame relies only
    // on the flow's status.
    var isDownloaded by remember { mutableStateOf(false) }
    var showQualityDialog by remember { mutableStateOf(false) }
    // The status found when the button is shown was announced when it came; only later changes toast.
    var statusSeen by remember(info.episodeId) { mutableStateOf(false) }

    if (showQualityDialog) {
        DownloadQualityDialog(
            episodeId = info.episodeId,
            title = info.episodeTitle,
            onPick = { quality ->
                showQualityDialog = false
                // The download starts once the interstitial gate completes.
                Interstitial.gate(true) {
                    // The picked quality goes into preferredHeight. A null quality starts the
                    // download without one and shows the shorter toast; a quality of 720 shows the
                    // message with "720p".
                    DownloadsManager.startDownload(context, info.copy(preferredHeight = quality))
                    Toast.makeText(
                        context,
                        if (quality != null) "بدأ التحميل بجودة ${quality}p" else "بدأ التحميل",
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            },
            onDismiss = { showQualityDialog = false },
        )
    }
    // isDone is true when either the disk check or the flow reports completion. A file found on
    // disk therefore shows as done even while the flow reports some other status.
    val status = progress.status
    val isActive = status == DownloadStatus.Downloading || status == DownloadStatus.Queued ||
        status == DownloadStatus.Probing
    val isPaused = status == DownloadStatus.Paused
    val isDone = isDownloaded || status == DownloadStatus.Completed

    // Refresh the on-disk check (and surface failure / completion) whenever the
    // progress status changes — reactive, not a one-shot check.
    LaunchedEffect(progress.status, info.episodeId) {
        // Because the effect restarts on every status change, the disk check is repeated each time
        // and can flip isDownloaded in either direction.
        isDownloaded = DownloadsManager.isDownloaded(context, info.episodeId)
        // One log line per state change.
        DebugLog.i(
            "EpisodeDL",
            "ep=${info.episodeId} status=${progress.status} pct=${progress.progressPercent} " +
                "isDownloaded=$isDownloaded err=${progress.errorMessage}",
        )
        // announce takes the old value of statusSeen and then sets it to true. On the first run it
        // is false, so a Failed or Completed status that exists when the button first appears
        // never toasts. A later change, such as Downloading to Failed, does toast. The
        // errorMessage is used when present, otherwise a generic message.
        val announce = statusSeen.also { statusSeen = true }
        if (announce && progress.status == DownloadStatus.Failed) {
            // Surface the real reason when there is one, instead of a generic message.
            Toast.makeText(
                context,
                progress.errorMessage ?: "فشل التحميل.",
                Toast.LENGTH_LONG,
            ).show()
        }
        if (announce && progress.status == DownloadStatus.Completed) {
            Toast.makeText(context, "اكتمل تحميل الحلقة.", Toast.LENGTH_SHORT).show()
        }
    }

    Box(
        modifier = Modifier
            .size(40.dp)
            .clip(CircleShape)
            .background(
                when {
                    // Background colour uses the same priority as the tap handling, so a paused
                    // download that is also found on disk is drawn as done.
                    isDone     -> Color(0x2226A77A)
                    isPaused   -> Color(0x33E8B84A)
                    isActive   -> Color(0x33E50914)
                    else       -> Ink500
                }
            )
            .border(
                1.dp,
                when {
                    isDone   -> Green
                    isPaused -> Color(0xFFE8B84A)
                    else     -> Ink400
                },
                CircleShape,
            )
            .clickable {
                // Log the tap with the full state on entry.
                DebugLog.i(
                    "EpisodeDL",
                    "button CLICKED ep=${info.episodeId} status=$status subscribed=$subscribed isDownloaded=$isDownloaded",
                )
                // The order decides the action: paused is tested before active, and the
                // subscription check runs only when nothing is done, paused or active. A user
                // without a subscription can still pause or resume, and a Failed download falls
                // through to either the subscribe callback or the quality picker.
                when {
                    // 1. Already saved locally → nothing to do
                    isDone -> Toast.makeText(
                        context,
                        "\u0645\u062d\u0645\u064e\u0651\u0644 — اضغط الحلقة للمشاهدة من التخزين",
                        Toast.LENGTH_SHORT,
                    ).show()
                    // 2. Resume a paused download
                    isPaused -> DownloadsManager.resumeDownload(context, info.episodeId)
                    // 3. Pause an active download
                    isActive -> DownloadsManager.pauseDownload(info.episodeId)
                    // 4. Idle + unsubscribed → subscribe gate
                    !subscribed -> onSubscribe()
                    // 5. Idle + subscribed → start download with quality picker
                    else -> showQualityDialog = true
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        // Icon choice follows its own order. Downloading shows a progress ring with the
        // percentage, Queued and Probing show an indeterminate spinner, and Failed shows the
        // download icon in red, but only when not done or paused.
        when {
            isDone -> AppIcon("check", size = 16.dp, color = Green, strokeWidth = 2.5f)
            status == DownloadStatus.Downloading -> {
                // The raw percent drives both the ring and the label, so a progressPercent of 37
                // fills 0.37 of the ring and prints "37".
                val pct = progress.progressPercent
                CircularProgressIndicator(
                    progress = { (progress.progressPercent / 100f) },
                    modifier = Modifier.size(28.dp),
                    color = Red500,
                    strokeWidth = 2.dp,
                )
                Text(
                    text = "$pct",
                    color = White,
                    fontSize = 8.sp,
                    fontWeight = FontWeight.W800,
                    fontFamily = Cairo,
                )
            }
            isPaused -> AppIcon("play", size = 14.dp, color = Color(0xFFE8B84A), strokeWidth = 2f)
            status == DownloadStatus.Queued || status == DownloadStatus.Probing ->
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = Red500,
                    strokeWidth = 2.dp,
                )
            status == DownloadStatus.Failed -> {
                // Tint the retry icon red so a failed (retryable) state reads
                // distinctly from the idle download button.
                AppIcon("download", size = 16.dp, color = Red500, strokeWidth = 2f)
            }
            else -> AppIcon("download", size = 16.dp, color = White, strokeWidth = 1.8f)
        }
    }
}
