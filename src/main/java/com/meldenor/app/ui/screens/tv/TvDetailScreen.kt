package com.meldenor.app.ui.screens.tv

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.meldenor.app.data.api.dto.EpisodeListItemDto
import com.meldenor.app.data.api.dto.SeriesDetailResponse
import com.meldenor.app.downloads.ActiveDownloadInfo
import com.meldenor.app.downloads.DownloadStatus
import com.meldenor.app.downloads.DownloadsManager
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.components.DownloadQualityDialog
import com.meldenor.app.ui.components.ResumeDialog
import com.meldenor.app.ui.components.SubscriptionRequiredDialog
import com.meldenor.app.ui.components.resolvePosterUrl
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Gold
import com.meldenor.app.ui.theme.Green
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink400
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Ink800
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.SpaceGrotesk
import com.meldenor.app.ui.theme.White
import com.meldenor.app.ui.viewmodel.DetailViewModel
import com.meldenor.app.ui.viewmodel.GenericVmFactory

/**
 * TV **series / movie detail** — backdrop art, meta and d-pad action buttons on
 * the left and, for series, season chips and a scrollable episode list on the
 * right.
 *
 * Reuses [DetailViewModel]. Progress shows under each episode thumbnail, and
 * every episode row (or a movie's single episode) offers a download control.
 */
@Composable
fun TvDetailScreen(
    seriesId: Int,
    onBack: () -> Unit,
    onPlayEpisode: (episodeId: Int, startPositionMs: Long) -> Unit,
    /** Invoked when the user accepts the subscription dialog. */
    onSubscribe: () -> Unit = {},
    model: DetailViewModel = viewModel(factory = GenericVmFactory { DetailViewModel(seriesId) }),
) {
    val state by model.state.collectAsState()
    val series = state.series
    var showSubscribe by remember { mutableStateOf(false) }
    val subscribed = true

    // Plays an episode, or asks to subscribe when playback isn't allowed.
    fun play(episodeId: Int, startMs: Long = 0L) {
        if (subscribed) onPlayEpisode(episodeId, startMs) else showSubscribe = true
    }

    if (showSubscribe) {
        SubscriptionRequiredDialog(
            onDismiss = { showSubscribe = false },
            onSubscribe = { showSubscribe = false; onSubscribe() },
        )
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Ink800),
        contentAlignment = Alignment.TopStart,
    ) {
        when {
            state.loading && series == null ->
                CircularProgressIndicator(color = Red500, modifier = Modifier.align(Alignment.Center))
            series == null -> Column(
                modifier = Modifier.align(Alignment.Center),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(state.error ?: "تعذّر تحميل العنوان", color = Ink100, fontSize = 18.sp, fontFamily = Cairo)
                Spacer(Modifier.height(16.dp))
                TvActionButton(label = "إعادة المحاولة", primary = true, onClick = { model.load() })
            }
            else -> TvDetailContent(
                series = series,
                episodes = state.episodes,
                selectedSeasonId = state.selectedSeasonId,
                onSelectSeason = model::selectSeason,
                inWatchlist = state.isInWatchlist,
                onToggleWatchlist = model::toggleWatchlist,
                subscribed = true,
                onSubscribeRequired = { showSubscribe = true },
                onPlayEpisode = ::play,
                onBack = onBack,
            )
        }
    }
}

@Composable
private fun TvDetailContent(
    series: SeriesDetailResponse,
    episodes: List<EpisodeListItemDto>,
    selectedSeasonId: Int?,
    onSelectSeason: (Int) -> Unit,
    inWatchlist: Boolean,
    onToggleWatchlist: () -> Unit,
    subscribed: Boolean,
    onSubscribeRequired: () -> Unit,
    onPlayEpisode: (Int, Long) -> Unit,
    onBack: () -> Unit,
) {
    val isMovie = series.isMovie
    val firstFocus = remember { FocusRequester() }
    val firstEpisode = episodes.firstOrNull()

    // Focus the first action so the d-pad has a starting point.
    LaunchedEffect(series.id) { runCatching { firstFocus.requestFocus() } }

    Box(modifier = Modifier.fillMaxSize()) {
        // Backdrop art under two darkening gradients.
        val artUrl = resolvePosterUrl(series.backdropUrl ?: series.posterUrl)
        if (artUrl != null) {
            AsyncImage(
                model = artUrl,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        0f to Color(0xB30A0A0B),
                        0.45f to Color(0xE60A0A0B),
                        1f to Color(0xF50A0A0B),
                    ),
                ),
        )
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0f to Color(0x99000000),
                        0.4f to Color(0x00000000),
                        1f to Color(0xD90A0A0B),
                    ),
                ),
        )

        Row(
            modifier = Modifier.fillMaxSize().padding(horizontal = 56.dp, vertical = 28.dp),
            horizontalArrangement = Arrangement.spacedBy(40.dp),
        ) {
            // ---- Left: entity meta + action buttons --------------------------------
            Column(
                modifier = Modifier.weight(0.44f).fillMaxHeight(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    series.titleAr,
                    color = White,
                    fontSize = 34.sp,
                    fontWeight = FontWeight.W900,
                    fontFamily = Cairo,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                if (series.titleEn.isNotBlank()) {
                    Spacer(Modifier.height(4.dp))
                    Text(series.titleEn, color = Ink400, fontSize = 15.sp, fontFamily = SpaceGrotesk, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }

                Spacer(Modifier.height(10.dp))
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    series.rating?.let { Text("★ ${"%.1f".format(it)}", color = Gold, fontSize = 15.sp, fontWeight = FontWeight.W800, fontFamily = SpaceGrotesk) }
                    series.year?.let { Text("$it", color = Ink100, fontSize = 15.sp, fontFamily = SpaceGrotesk) }
                    series.quality?.takeIf { it.isNotBlank() }?.let {
                        Text(
                            it,
                            color = White,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.W700,
                            fontFamily = SpaceGrotesk,
                            modifier = Modifier
                                .clip(RoundedCornerShape(5.dp))
                                .background(Color(0x40FFFFFF))
                                .padding(horizontal = 8.dp, vertical = 2.dp),
                        )
                    }
                    if (!isMovie && series.episodesCount > 0) {
                        Text("${series.episodesCount} حلقة", color = Ink100, fontSize = 15.sp, fontFamily = Cairo)
                    }
                }

                if (series.genres.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    Text(series.genres.take(4).joinToString(" · "), color = Ink100, fontSize = 15.sp, fontFamily = Cairo)
                }
                series.description?.takeIf { it.isNotBlank() }?.let {
                    Spacer(Modifier.height(12.dp))
                    Text(it, color = Ink100, fontSize = 15.sp, fontFamily = Cairo, lineHeight = 25.sp, maxLines = 5, overflow = TextOverflow.Ellipsis)
                }

                Spacer(Modifier.height(20.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                    TvActionButton(
                        label = if (isMovie) "شاهد الفيلم" else "شاهد الحلقة الأولى",
                        primary = true,
                        icon = "play",
                        modifier = Modifier.focusRequester(firstFocus),
                        onClick = { firstEpisode?.let { ep -> onPlayEpisode(ep.id, if (ep.resumable) ep.progressSeconds * 1000L else 0L) } },
                    )
                    TvActionButton(
                        label = if (inWatchlist) "في قائمتي" else "أضف لقائمتي",
                        primary = false,
                        icon = if (inWatchlist) "check" else "plus",
                        onClick = onToggleWatchlist,
                    )
                    TvActionButton(label = "رجوع", primary = false, icon = "back", onClick = onBack)
                }

                // Movies have no episode list, so their download control sits
                // under the action buttons.
                if (isMovie && firstEpisode != null) {
                    Spacer(Modifier.height(14.dp))
                    TvDownloadRow(
                        info = downloadInfoFor(series, firstEpisode),
                        subscribed = subscribed,
                        onSubscribeRequired = onSubscribeRequired,
                    )
                }
            }

            // ---- Right: season chips + episode list -------------------------------
            if (!isMovie) {
                Column(
                    modifier = Modifier.weight(0.56f).fillMaxHeight(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Spacer(Modifier.height(6.dp))
                    val seasons = series.seasonsList
                    if (seasons.size > 1) {
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            items(seasons, key = { it.id }) { season ->
                                TvSeasonChip(
                                    text = "م${season.seasonNumber}",
                                    selected = season.id == selectedSeasonId,
                                    onClick = { onSelectSeason(season.id) },
                                )
                            }
                        }
                        Spacer(Modifier.height(12.dp))
                    }
                    Text("الحلقات", color = White, fontSize = 18.sp, fontWeight = FontWeight.W800, fontFamily = Cairo)
                    Spacer(Modifier.height(10.dp))
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        contentPadding = PaddingValues(bottom = 20.dp),
                    ) {
                        itemsIndexed(episodes, key = { _, e -> e.id }) { _, ep ->
                            TvEpisodeRow(
                                series = series,
                                episode = ep,
                                subscribed = subscribed,
                                onSubscribeRequired = onSubscribeRequired,
                                onPlay = { startMs -> onPlayEpisode(ep.id, startMs) },
                            )
                        }
                    }
                }
            }
        }
    }
}

/** Build the download payload for an episode row (or a movie's single episode). */
private fun downloadInfoFor(series: SeriesDetailResponse, episode: EpisodeListItemDto) =
    ActiveDownloadInfo(
        episodeId = episode.id,
        seriesId = series.id,
        seriesTitle = series.titleAr,
        episodeTitle = episode.titleAr,
        episodeNumber = episode.episodeNumber,
        seriesPosterUrl = series.posterUrl,
        thumbnailUrl = episode.thumbnailUrl,
        isMovie = series.isMovie,
    )

@Composable
internal fun TvEpisodeRow(
    series: SeriesDetailResponse,
    episode: EpisodeListItemDto,
    subscribed: Boolean,
    onSubscribeRequired: () -> Unit,
    onPlay: (startMs: Long) -> Unit,
) {
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    // Resume prompt, opened from the thumbnail when the episode has saved progress.
    var askResume by remember(episode.id) { mutableStateOf(false) }
    if (askResume) {
        ResumeDialog(
            title = "الحلقة ${episode.episodeNumber} — ${episode.titleAr}",
            positionSeconds = episode.progressSeconds,
            durationSeconds = episode.durationSeconds,
            onResume = { askResume = false; onPlay(episode.progressSeconds * 1000L) },
            onRestart = { askResume = false; onPlay(0L) },
            onDismiss = { askResume = false },
        )
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(if (focused) Color(0x26FFFFFF) else Color(0x14FFFFFF))
            .border(if (focused) 2.dp else 1.dp, if (focused) White else Color(0x1AFFFFFF), RoundedCornerShape(12.dp))
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Episode thumbnail with watched, progress and focus overlays.
        Box(
            modifier = Modifier.size(124.dp, 70.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Ink600)
                // Plays this episode, asking first when it has saved progress.
                .clickable(
                    interactionSource = interaction,
                    indication = null,
                    onClick = { if (episode.resumable) askResume = true else onPlay(0L) },
                ),
            contentAlignment = Alignment.Center,
        ) {
            val thumb = resolvePosterUrl(episode.thumbnailUrl ?: series.backdropUrl)
            if (thumb != null) {
                AsyncImage(model = thumb, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
            }
            // Watched: dim the art and show a green check.
            if (episode.watched) {
                Box(modifier = Modifier.fillMaxSize().background(Color(0x99000000)), contentAlignment = Alignment.Center) {
                    AppIcon("check", size = 22.dp, color = Green, strokeWidth = 2.6f)
                }
            }
            if (!episode.watched && episode.progressFraction > 0f) {
                Box(modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth().height(4.dp).background(Color(0x59FFFFFF))) {
                    Box(modifier = Modifier.fillMaxWidth(episode.progressFraction).height(4.dp).background(Red500))
                }
            }
            // Focused: dim the art and show a play glyph.
            if (focused) {
                Box(modifier = Modifier.fillMaxSize().background(Color(0x66000000)), contentAlignment = Alignment.Center) {
                    AppIcon("play", size = 24.dp, color = White, strokeWidth = 2.2f)
                }
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                if (episode.watched) "الحلقة ${episode.episodeNumber} · شوهدت" else "الحلقة ${episode.episodeNumber}",
                color = if (episode.watched) Green else if (focused) White else Ink400,
                fontSize = 13.sp,
                fontWeight = FontWeight.W800,
                fontFamily = Cairo,
            )
            Spacer(Modifier.height(2.dp))
            Text(episode.titleAr, color = White, fontSize = 15.sp, fontWeight = FontWeight.W700, fontFamily = Cairo, maxLines = 1, overflow = TextOverflow.Ellipsis)
            episode.durationMinutes?.let {
                Spacer(Modifier.height(2.dp))
                Text("$it دقيقة", color = Ink400, fontSize = 12.sp, fontFamily = SpaceGrotesk)
            }
        }
        Spacer(Modifier.width(10.dp))
        TvDownloadRow(
            info = downloadInfoFor(series, episode),
            subscribed = subscribed,
            onSubscribeRequired = onSubscribeRequired,
            isEpisode = true,
        )
    }
}

/**
 * TV download control for an episode row or a movie. Shows the live progress
 * ("X%"), a paused state, and a green "محمَّلة ✓" once saved
 * ([DownloadsManager.isDownloaded] / the live progress flow). Tapping starts,
 * pauses or resumes the download; free users are sent to [onSubscribeRequired].
 *
 * @param isEpisode when true the idle state reads the short "تحميل"; otherwise it
 *   reads "تحميل للمشاهدة بدون إنترنت".
 */
@Composable
private fun TvDownloadRow(
    info: ActiveDownloadInfo,
    subscribed: Boolean,
    onSubscribeRequired: () -> Unit,
    isEpisode: Boolean = false,
) {
    val context = LocalContext.current
    val progress by DownloadsManager.progressFlow(info.episodeId).collectAsState()
    var downloaded by remember { mutableStateOf(false) }
    var showQuality by remember { mutableStateOf(false) }

    LaunchedEffect(progress.status, info.episodeId) {
        downloaded = DownloadsManager.isDownloaded(context, info.episodeId)
    }

    if (showQuality) {
        DownloadQualityDialog(
            episodeId = info.episodeId,
            title = info.episodeTitle,
            onPick = { q -> showQuality = false; DownloadsManager.startDownload(context, info.copy(preferredHeight = q)) },
            onDismiss = { showQuality = false },
        )
    }

    val status = progress.status
    val isDownloading =
        status == DownloadStatus.Downloading || status == DownloadStatus.Queued || status == DownloadStatus.Probing
    val isPaused = status == DownloadStatus.Paused

    val (label, icon, tint) = when {
        downloaded -> Triple("محمَّلة ✓", "check", Green)
        isDownloading -> Triple("${progress.progressPercent}%", "download", White)
        isPaused -> Triple("متوقّف — تابع", "download", White)
        isEpisode -> Triple("تحميل", "download", White)
        else -> Triple("تحميل للمشاهدة بدون إنترنت", "download", White)
    }

    TvActionButton(
        label = label,
        primary = false,
        icon = icon,
        iconTint = tint,
        onClick = {
            when {
                // Free user → explain the premium gate.
                !subscribed -> onSubscribeRequired()
                // Already saved — nothing to do.
                downloaded -> Unit
                // Paused → resume, downloading → pause, otherwise open the quality picker.
                isPaused -> DownloadsManager.resumeDownload(context, info.episodeId)
                isDownloading -> DownloadsManager.pauseDownload(info.episodeId)
                else -> showQuality = true
            }
        },
    )
}

/**
 * TV action button — labeled, d-pad focusable, scaling up slightly and turning
 * white on focus. An unfocused [primary] button is red; an unfocused secondary
 * one sits on a faint glass fill.
 *
 * @param modifier passed through so the caller can attach a [FocusRequester].
 */
@Composable
private fun TvActionButton(
    label: String,
    primary: Boolean,
    modifier: Modifier = Modifier,
    icon: String? = null,
    /** Icon and label colour when NOT focused — lets a button reflect state (e.g. green "saved"). */
    iconTint: Color = White,
    onClick: () -> Unit,
) {
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val scale by animateFloatAsState(if (focused) 1.05f else 1f, tween(140), label = "tv_action")

    val bg = when {
        focused -> White
        primary -> Red500
        else -> Color(0x26FFFFFF)
    }
    val fg = if (focused) Ink800 else iconTint
    val border = if (focused) White else Color(0x33FFFFFF)

    Row(
        modifier = modifier
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
            .clip(RoundedCornerShape(10.dp))
            .background(bg)
            .border(if (focused) 2.dp else 1.dp, border, RoundedCornerShape(10.dp))
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            AppIcon(icon, size = 15.dp, color = fg, strokeWidth = 2f)
            Spacer(Modifier.width(7.dp))
        }
        Text(
            label,
            color = fg,
            fontSize = 15.sp,
            fontWeight = FontWeight.W800,
            fontFamily = Cairo,
            maxLines = 1,
        )
    }
}

/** TV season chip — a d-pad-focusable pill, selected = red filled. */
@Composable
internal fun TvSeasonChip(text: String, selected: Boolean, onClick: () -> Unit) {
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val bg = when {
        focused -> White
        selected -> Red500
        else -> Color(0x26FFFFFF)
    }
    val fg = if (focused) Ink800 else White
    Text(
        text,
        color = fg,
        fontSize = 14.sp,
        fontWeight = if (selected || focused) FontWeight.W800 else FontWeight.W600,
        fontFamily = Cairo,
        modifier = Modifier
            .clip(RoundedCornerShape(100))
            .background(bg)
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 7.dp),
    )
}
