package com.meldenor.app.ui.screens.detail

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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.meldenor.app.ads.Interstitial
import com.meldenor.app.data.api.dto.EpisodeListItemDto
import com.meldenor.app.data.api.dto.SeriesDetailResponse
import com.meldenor.app.downloads.DownloadsManager
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.components.DownloadQualityDialog
import com.meldenor.app.ui.components.ResumeDialog
import com.meldenor.app.ui.components.SeasonPickerDialog
import com.meldenor.app.ui.viewmodel.DetailViewModel

// Info line, description, play and download controls, and the secondary actions of the detail screen.
@Composable
fun MetaAndActions(
    response: SeriesDetailResponse,
    dto: com.meldenor.app.data.api.dto.EpisodeListItemDto?,
    inList: Boolean,
    onListClick: () -> Unit,
    liked: Boolean,
    onLikeClick: () -> Unit,
    onRateClick: () -> Unit,
    onResume: (Int, Long) -> Unit,
    isDownloadEnabled: Boolean = true,
    onPlayClick: () -> Unit = {},
    showPremium: Boolean = false,
    withGate: (() -> Unit) -> Unit = { it() },
    model: DetailViewModel
) {
    val context = androidx.compose.ui.platform.LocalContext.current
    val progressFlow = com.meldenor.app.downloads.DownloadsManager.progressFlow(dto?.id ?: 0)
    val progressState = progressFlow.collectAsState()
    val progress = if (dto == null) null else progressState.value
    var seasonPickerOpen by remember { mutableStateOf(false) }

    // Episode picked to download at a chosen quality (dialog open when non-null).
    var qualityEpisode by remember { mutableStateOf<EpisodeListItemDto?>(null) }

    // Episode awaiting a continue / start-over choice (dialog open when non-null).
    var resumeEpisode by remember { mutableStateOf<EpisodeListItemDto?>(null) }

    if (resumeEpisode != null) {
        // resumeEpisode is a delegated state property and can't be smart-cast. The local copy
        // keeps the episode reachable from the callbacks after they set the state back to null.
        val resumeDto = resumeEpisode!!
        val epTitle = if (response.isMovie) response.titleAr
                      else "الحلقة ${resumeDto.episodeNumber} — ${resumeDto.titleAr}"
        // Both choices clear the dialog state before calling onResume. Continue turns
        // progressSeconds into milliseconds, so 90 s is sent as 90000 ms; start over sends 0.
        ResumeDialog(
            episodeTitle = epTitle,
            progressSeconds = resumeDto.progressSeconds,
            durationSeconds = resumeDto.durationSeconds,
            onContinue = {
                resumeEpisode = null
                onResume(resumeDto.id, resumeDto.progressSeconds * 1000L)
            },
            onStartOver = {
                resumeEpisode = null
                onResume(resumeDto.id, 0L)
            },
            onDismiss = { resumeEpisode = null }
        )
    }

    // Closing the dialog comes before Interstitial.gate, so it is dismissed even if the gate
    // delays or skips the enqueue. qEp stays captured for the deferred call.
    qualityEpisode?.let { qEp ->
        DownloadQualityDialog(
            episodeId = qEp.id,
            episodeTitle = response.titleAr,
            onDownload = { quality ->
                qualityEpisode = null
                Interstitial.gate(true) {
                    DownloadsManager.enqueue(context, qEp, response, quality)
                }
            },
            onDismiss = { qualityEpisode = null }
        )
    }

    // Selecting a season closes the picker before the view model starts the season download.
    if (seasonPickerOpen) {
        SeasonPickerDialog(
            seasons = response.seasonsList,
            onDismiss = { seasonPickerOpen = false },
            onSelect = { season ->
                seasonPickerOpen = false
                model.downloadSeason(context, response, season)
            }
        )
    }

    // status is null when there is no episode or no download record, and then every flag below is
    // false.
    val status     = progress?.status
    val isPaused   = (status == com.meldenor.app.downloads.DownloadStatus.Paused)
    val isActive   = (status == com.meldenor.app.downloads.DownloadStatus.Downloading ||
                      status == com.meldenor.app.downloads.DownloadStatus.Queued ||
                      status == com.meldenor.app.downloads.DownloadStatus.Probing)
    val isComplete = (status == com.meldenor.app.downloads.DownloadStatus.Completed)

    // Complete is checked first, so its colours win over any other flag. With no status the button
    // uses the neutral theme colours.
    val dlBg = when {
        isComplete -> Color(0x2226A77A)
        isPaused   -> Color(0x33E8B84A)
        isActive   -> Color(0x33E50914)
        else       -> com.meldenor.app.ui.theme.Ink500
    }
    val dlBorder = when {
        isComplete -> com.meldenor.app.ui.theme.Green
        isPaused   -> Color(0xFFE8B84A)
        isActive   -> com.meldenor.app.ui.theme.Red500
        else       -> com.meldenor.app.ui.theme.Ink400
    }
    val playLabel = when {
        dto != null && dto.resumable == true -> "متابعة المشاهدة"
        response.isMovie -> "مشاهدة الفيلم"
        dto != null -> "تشغيل الحلقة ${dto.episodeNumber}"
        else -> "تشغيل"
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 16.dp)
    ) {
        // Meta info row
        Row(
            modifier = Modifier.padding(bottom = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Rating
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppIcon("star", 13.dp, color = com.meldenor.app.ui.theme.Gold)
                Spacer(Modifier.width(4.dp))
                Text(
                    (response.rating ?: 0.0).toString(),
                    color = com.meldenor.app.ui.theme.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.W700,
                    fontFamily = com.meldenor.app.ui.theme.SpaceGrotesk
                )
            }
            Text("•", color = com.meldenor.app.ui.theme.Ink300)
            // A missing year is shown as "0", just as a missing rating is shown as "0.0" above.
            Text((response.year ?: 0).toString(), color = com.meldenor.app.ui.theme.Ink100, fontSize = 12.sp, fontFamily = com.meldenor.app.ui.theme.Cairo)
            Text("•", color = com.meldenor.app.ui.theme.Ink300)
            Text(
                if (response.isMovie) movieLengthLabel(dto?.durationMinutes) else "${response.seasons} مواسم",
                color = com.meldenor.app.ui.theme.Ink100,
                fontSize = 12.sp,
                fontFamily = com.meldenor.app.ui.theme.Cairo
            )

            // Age rating chip
            val ageRating = response.ageRating
            // The separator is drawn only together with the chip, so no dangling bullet remains
            // when the age rating is blank.
            if (!ageRating.isNullOrBlank()) {
                Text("•", color = com.meldenor.app.ui.theme.Ink300)
                Box(
                    modifier = Modifier
                        .border(1.dp, com.meldenor.app.ui.theme.Ink300, RoundedCornerShape(3.dp))
                        .padding(horizontal = 5.dp, vertical = 1.dp)
                ) {
                    Text(
                        ageRating,
                        color = com.meldenor.app.ui.theme.White,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.W700,
                        fontFamily = com.meldenor.app.ui.theme.Cairo
                    )
                }
            }

            // Quality badge
            val quality = response.quality
            // Unlike the age chip, the quality badge gets no leading separator.
            if (!quality.isNullOrBlank()) {
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(3.dp))
                        .background(com.meldenor.app.ui.theme.Ink400)
                        .padding(horizontal = 5.dp, vertical = 2.dp)
                ) {
                    Text(
                        quality,
                        color = com.meldenor.app.ui.theme.White,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.W700,
                        fontFamily = com.meldenor.app.ui.theme.SpaceGrotesk
                    )
                }
            }
        }

        // Match percentage
        val matchPct = response.matchPercentage
        // A null or zero match percentage hides both the text and its spacer.
        if ((matchPct ?: 0) > 0) {
            Text(
                "${response.matchPercentage}% يطابق ذوقك",
                color = com.meldenor.app.ui.theme.Green,
                fontSize = 13.sp,
                fontWeight = FontWeight.W800,
                fontFamily = com.meldenor.app.ui.theme.SpaceGrotesk
            )
            Spacer(Modifier.height(10.dp))
        }

        // Description
        Text(
            response.description ?: "",
            color = com.meldenor.app.ui.theme.Ink50,
            fontSize = 13.sp,
            fontFamily = com.meldenor.app.ui.theme.Cairo,
            lineHeight = 22.sp
        )
        Spacer(Modifier.height(16.dp))

        // Action buttons: Play fills the remaining width, next to the download ring
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Play button
            Row(
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp)
                    .shadow(
                        elevation = 8.dp,
                        shape = RoundedCornerShape(6.dp),
                        ambientColor = com.meldenor.app.ui.theme.RedGlow,
                        spotColor = com.meldenor.app.ui.theme.RedGlow
                    )
                    .clip(RoundedCornerShape(6.dp))
                    .background(com.meldenor.app.ui.theme.Red500)
                    .clickable {
                        // This follows the same cases as playLabel. A resumable episode asks
                        // continue or start over, any other episode starts at 0, and with no
                        // episode the view model picks the first one.
                        if (dto != null && dto.resumable) {
                            resumeEpisode = dto
                        } else if (dto != null) {
                            onResume(dto.id, 0L)
                        } else {
                            model.playFirstEpisode(context, response)
                        }
                    },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppIcon("play", 18.dp, color = com.meldenor.app.ui.theme.White)
                Spacer(Modifier.width(8.dp))
                Text(
                    playLabel,
                    color = com.meldenor.app.ui.theme.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W800,
                    fontFamily = com.meldenor.app.ui.theme.Cairo
                )
            }

            // Download ring button
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(dlBg)
                    .border(1.dp, dlBorder, RoundedCornerShape(6.dp))
                    .clickable {
                        // Without an episode, or when downloads are disabled, a tap does nothing,
                        // but the button is still drawn.
                        if (dto == null || !isDownloadEnabled) return@clickable
                        // The order of the checks matters. A completed download plays, a paused
                        // one resumes, and an active one pauses. Otherwise a movie opens the
                        // quality dialog and a series opens the season picker through withGate.
                        // Failed or absent downloads reach those last two branches.
                        when {
                            isComplete -> onPlayClick()
                            isPaused -> DownloadsManager.resume(context, dto.id)
                            isActive -> DownloadsManager.pause(context, dto.id)
                            response.isMovie -> qualityEpisode = dto
                            else -> withGate { seasonPickerOpen = true }
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                when {
                    isComplete -> AppIcon("check", 20.dp, color = com.meldenor.app.ui.theme.Green, strokeWidth = 2.4f)
                    isPaused -> AppIcon("play", 18.dp, color = Color(0xFFE8B84A), strokeWidth = 2f)
                    // This has to come before the isActive branch, because Downloading is also
                    // active. Only Downloading shows a determinate ring; progressPercent 42 draws
                    // 0.42 of it and the label "42".
                    status == com.meldenor.app.downloads.DownloadStatus.Downloading -> {
                        CircularProgressIndicator(
                            progress = { (progress?.progressPercent ?: 0) / 100f },
                            modifier = Modifier.size(32.dp),
                            color = com.meldenor.app.ui.theme.Red500,
                            strokeWidth = 2.dp,
                            trackColor = Color(0x33E50914)
                        )
                        Text(
                            (progress?.progressPercent ?: 0).toString(),
                            color = com.meldenor.app.ui.theme.White,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.W800,
                            fontFamily = com.meldenor.app.ui.theme.Cairo
                        )
                    }
                    // Queued and Probing have no percentage yet, so they show an indeterminate
                    // spinner.
                    isActive -> {
                        CircularProgressIndicator(
                            modifier = Modifier.size(28.dp),
                            color = com.meldenor.app.ui.theme.Red500,
                            strokeWidth = 2.dp
                        )
                    }
                    // A failed download keeps the download icon, tinted red. A tap starts a new
                    // quality or season choice rather than a retry of the old job.
                    status == com.meldenor.app.downloads.DownloadStatus.Failed -> AppIcon("download", 20.dp, color = com.meldenor.app.ui.theme.Red500, strokeWidth = 2f)
                    else -> AppIcon("download", 20.dp, color = com.meldenor.app.ui.theme.White, strokeWidth = 2f)
                }
                // Premium crown badge for series; hidden while the button shows a download state.
                if (showPremium && !response.isMovie && !isComplete && !isActive && !isPaused) {
                    // The badge shows only on a series whose download button is in its idle or
                    // failed state.
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(3.dp)
                            .size(16.dp)
                            .clip(CircleShape)
                            .background(com.meldenor.app.ui.theme.Gold),
                        contentAlignment = Alignment.Center
                    ) {
                        AppIcon(name = "crown", size = 10.dp, color = Color(0xFF1A1200), strokeWidth = 2.4f)
                    }
                }
            }
        }
        Spacer(Modifier.height(20.dp))

        // Action row
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top
        ) {
            // The list action swaps its icon from plus to check when the title is in the list.
            SecondaryAction(if (inList) "check" else "plus", "قائمتي", active = inList, onClick = onListClick)
            SecondaryAction("thumbs", "أعجبني", active = liked, onClick = onLikeClick)
            // Share gets no click handler here.
            SecondaryAction("share", "مشاركة")
            SecondaryAction("star", "تقييم", onClick = onRateClick)
        }
        Box(modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
            .height(1.dp)
            .background(com.meldenor.app.ui.theme.White.copy(alpha = 0.06f))
        )
    }
}
