/*
 * Builds the detail screen for a series or movie in Jetpack Compose. DetailScreen collects
 * DetailViewModel state and shows a spinner until a series is present. It then lays out hero,
 * meta, ad, tab and content items in a LazyColumn, with floating back, cast and share chips drawn
 * over the list. Remembered booleans in DetailScreen control the review, subscription, trailer and
 * full-season offer dialogs, and callbacks passed into the list items set them. MetaAndActions
 * combines the series response, an optional episode DTO and that episode's DownloadsManager
 * progress flow to choose the play label, the download button's look and its tap action, and it
 * opens resume, quality and season dialogs through its own state. Thin wrapper functions forward
 * arguments positionally to these composables or read and write MutableState holders.
 */
package com.meldenor.app.ui.screens.detail

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.meldenor.app.ads.Interstitial
import com.meldenor.app.data.api.dto.EpisodeListItemDto
import com.meldenor.app.data.api.dto.SeriesDetailResponse
import com.meldenor.app.downloads.ActiveDownloadInfo
import com.meldenor.app.downloads.DownloadsManager
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.components.DownloadQualityDialog
import com.meldenor.app.ui.components.KenBurnsImage
import com.meldenor.app.ui.components.ResumeDialog
import com.meldenor.app.ui.components.SeasonPickerDialog
import com.meldenor.app.ui.components.StatusBarSpacer
import com.meldenor.app.ui.components.SubscriptionRequiredDialog
import com.meldenor.app.ui.components.YouTubeTrailerDialog
import com.meldenor.app.ui.components.resolvePosterUrl
import com.meldenor.app.ui.theme.Anton
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Dimens
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.Ink400
import com.meldenor.app.ui.theme.Ink50
import com.meldenor.app.ui.theme.Ink500
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Ink700
import com.meldenor.app.ui.theme.Ink800
import com.meldenor.app.ui.theme.Ink900
import com.meldenor.app.ui.theme.Red400
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.SpaceGrotesk
import com.meldenor.app.ui.theme.White
import com.meldenor.app.ui.theme.WhiteAlpha08
import com.meldenor.app.ui.viewmodel.DetailUi
import com.meldenor.app.ui.viewmodel.DetailViewModel
import com.meldenor.app.ui.viewmodel.GenericVmFactory

/**
 * viewModel() returns the DetailViewModel already held by the current ViewModelStoreOwner when
 * there is one, so the factory, and with it seriesId, is only used when no such instance exists
 * yet; a new seriesId alone does not replace an existing model.
 */
@Composable
fun DetailScreen(
    seriesId: Int,
    onBack: () -> Unit,
    onPlayEpisode: (seasonNumber: Int, episodeId: Long) -> Unit,
    onOpenSeries: (Int) -> Unit = {},
    onSubscribe: () -> Unit = {},
    onOpenPerson: (String) -> Unit = {},
    model: DetailViewModel = viewModel(
        factory = GenericVmFactory { DetailViewModel(seriesId) },
    ),
) {
    // collectAsState turns the model's state flow into Compose state, so each new DetailUi
    // recomposes this screen and every child that reads ui.
    val ui by model.state.collectAsState()

    // Review dialog visibility.
    val reviewState = remember { mutableStateOf(false) }
    // The holder is kept in reviewState as well as delegated here, because submitReviewAndClose
    // takes the MutableState itself along with the model, rating and text.
    var reviewOpen by reviewState
    // Subscribe dialog visibility.
    var subscribeOpen by remember { mutableStateOf(false) }
    // YouTube trailer dialog visibility.
    var trailerOpen by remember { mutableStateOf(false) }
    // Full-season download offer visibility.
    var offerOpen by remember { mutableStateOf(false) }

    // Host context, used for the toast below and handed to the meta item for its download and play
    // calls.
    val ctx = LocalContext.current

    // Full-season download offer, reserved for subscribers.
    if (offerOpen) {
        // Same dialog as the plain subscribe prompt below, but with its own title and body; both
        // buttons clear offerOpen first, and subscribing then calls the caller's onSubscribe.
        SubscriptionRequiredDialog(
            onDismiss = { offerOpen = false },
            onSubscribe = { offerOpen = false; onSubscribe() },
            title = "تحميل الموسم كاملاً للمشتركين",
            body = "مع الاشتراك يُحمَّل الموسم كله بنقرةٍ واحدة، وتشاهد بلا إعلانات.\n" +
                "ويمكنك تحميل أي حلقةٍ بمفردها مجاناً من قائمة الحلقات.",
        )
    }

    // Subscribe dialog.
    if (subscribeOpen) {
        // Uses the dialog's default texts; dismiss and subscribe both clear subscribeOpen before
        // anything else runs.
        SubscriptionRequiredDialog(
            onDismiss = { subscribeOpen = false },
            onSubscribe = {
                subscribeOpen = false
                onSubscribe()
            },
        )
    }

    // YouTube trailer dialog — opened from the hero section.
    val heroSeries = ui.series
    // Needs both a loaded series and a non-blank trailer id; otherwise nothing is drawn even while
    // trailerOpen is set.
    if (trailerOpen && heroSeries != null) {
        val videoId = heroSeries.trailerYoutubeId
        if (!videoId.isNullOrBlank()) {
            YouTubeTrailerDialog(
                videoId = videoId,
                title = heroSeries.titleAr,
                onDismiss = { trailerOpen = false },
            )
        }
    }

    // One-shot toast surface from the model.
    ui.toast?.let { msg ->
        LaunchedEffect(msg) {
            // The effect is keyed on the message text, so a recomposition with the same text does
            // not launch it again; model.consumeToast() is called right after the toast is shown.
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
            model.consumeToast()
        }
    }

    // Review dialog; a posted review closes it.
    reviewOpen.let { open ->
        if (open) {
            // The dialog needs the series title, so with no series in state it is not composed
            // even while reviewOpen is true.
            val s = ui.series
            if (s != null) {
                ReviewDialog(
                    seriesTitle = s.titleAr,
                    onDismiss = { reviewOpen = false },
                    onSubmit = { rating, txt ->
                        submitReviewAndClose(model, reviewState, rating, txt)
                    },
                )
            }
        }
    }

    // Recomputed only when isMovie changes. For a movie the Episodes tab is filtered out and the
    // other tabs keep their enum order; a series, or a null series, gets every tab.
    val tabs = remember(heroSeries?.isMovie) {
        val base = Tab.values().toList()
        if (heroSeries?.isMovie == true) base.filter { it != Tab.Episodes } else base
    }
    // Starts on Episodes even for a movie; shownTab below maps a tab missing from tabs to the
    // first tab, and selectedTab itself is left as it was.
    var selectedTab by remember { mutableStateOf(Tab.Episodes) }

    // Ink800 fills the whole screen, and the hero gradient fades into the same color.
    Box(modifier = Modifier.fillMaxSize().background(Ink800)) {
        // Loading takes priority over any series already in state, and a null series also shows
        // the spinner, so the else branch can use heroSeries as non-null.
        if (ui.loading || heroSeries == null) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Red500)
            }
        } else {
            // Example: a movie with selectedTab still on Episodes gets a tabs list without
            // Episodes, so the first remaining tab is shown while selectedTab stays Episodes.
            val shownTab = if (tabs.contains(selectedTab)) selectedTab else tabs.first()
            // Each section has a fixed string key, so Compose ties each item's remembered state to
            // that key across recompositions.
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                item(key = "hero") {
                    DetailHeroSection(series = heroSeries, onTrailerClick = { trailerOpen = true })
                }
                item(key = "meta") {
                    DetailMeta(
                        series = heroSeries,
                        model = model,
                        onPlayEpisode = onPlayEpisode,
                        isSubscribed = true,
                        context = ctx,
                        ui = ui,
                        onReviewOpen = { reviewOpen = true },
                        onSubscribeOpen = { subscribeOpen = true },
                        onOfferOpen = { offerOpen = true },
                    )
                }
                // Ad slot.
                item(key = "ad") { DetailAdSlot() }
                // The tab row gets the shown tab and the filtered list; a tap writes selectedTab,
                // which changes shownTab and recomposes the content item.
                item(key = "tabs") {
                    DetailTabs(
                        shownTab = shownTab,
                        tabs = tabs,
                        onTabSelected = { selectedTab = it },
                    )
                }
                item(key = "content") {
                    DetailContent(
                        tab = shownTab,
                        series = heroSeries,
                        model = model,
                        onPlayEpisode = onPlayEpisode,
                        isSubscribed = true,
                        onOpenSeries = onOpenSeries,
                        onOpenPerson = onOpenPerson,
                        ui = ui,
                        onSubscribeOpen = { subscribeOpen = true },
                        onReviewOpen = { reviewOpen = true },
                    )
                }
            }
        }

        // Floating chips (back + cast/share), drawn over the list so they stay put
        // while scrolling. Each column starts below the status bar.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(top = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // StatusBarSpacer comes first in each column so the chips start below the status bar
            // inset, with the Row's 8.dp top padding added above it.
            Column {
                StatusBarSpacer()
                FloatingChip(icon = "back", onClick = onBack)
            }
            // End alignment keeps the cast and share pair on the trailing edge, and SpaceBetween
            // on the outer Row pushes it away from the back chip.
            Column(horizontalAlignment = Alignment.End) {
                StatusBarSpacer()
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    FloatingChip(icon = "cast")
                    FloatingChip(icon = "share")
                }
            }
        }
    }
}

// ═══════════════════════════════════════════════════════════════
//  Hero
// ═══════════════════════════════════════════════════════════════

@Composable
internal fun Hero(response: SeriesDetailResponse, onTrailerClick: () -> Unit = {}) {
    // Draws the top image area with a trailer badge and the titleAr and titleEn texts. The
    // backdrop is preferred over the poster, and the chosen URL goes through resolvePosterUrl. A
    // null result falls back to KenBurnsImage with an id built from the series id, e.g. id 42
    // gives synthetic_42.
    val imageUrl = resolvePosterUrl(response.backdropUrl ?: response.posterUrl)

    // Height comes from Dimens.HeroDetailHeight. Later children draw over earlier ones, so the
    // gradient covers the image and the badge and title block cover the gradient.
    Box(
        Modifier
            .fillMaxWidth()
            .height(Dimens.HeroDetailHeight),
    ) {
        if (imageUrl != null) {
            AsyncImage(
                model = imageUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            KenBurnsImage(
                posterId = "synthetic_${response.id}",
                modifier = Modifier.fillMaxSize(),
            )
        }

        // Gradient
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0.40f to Color.Transparent,
                        1.00f to Ink800,
                    ),
                ),
        )

        // ── Trailer badge (top-start) ─────────────────────
        if (!response.trailerYoutubeId.isNullOrBlank()) {
            // Shown under the same non-blank trailerYoutubeId test that DetailScreen applies
            // before opening the trailer dialog. clickable follows clip and background, so the
            // rounded pill is the pressed area, and the last padding sits inside it.
            Row(
                modifier = Modifier
                    .padding(start = 16.dp, top = 100.dp)
                    .clip(RoundedCornerShape(100.dp))
                    .background(Red500)
                    .clickable(onClick = onTrailerClick)
                    .padding(horizontal = 12.dp, vertical = 7.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                AppIcon("play", 12.dp, White)
                Spacer(Modifier.width(6.dp))
                Text(
                    text = "شاهد التريلر",
                    color = White,
                    fontSize = 11.sp,
                    fontFamily = Cairo,
                    fontWeight = FontWeight.ExtraBold,
                )
            }
        }

        // ── Title block ───────────────────────────────────
        Column(
            Modifier
                .align(Alignment.BottomStart)
                .padding(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "KOVI ORIGINAL",
                color = Red400,
                fontSize = 11.sp,
                fontFamily = SpaceGrotesk,
                fontWeight = FontWeight.Medium,
                letterSpacing = 3.sp,
            )
            Spacer(Modifier.height(4.dp))
            // lineHeight equals fontSize and letterSpacing is negative, so long titles that wrap
            // stay tightly stacked.
            Text(
                text = response.titleAr,
                color = White,
                fontSize = 36.sp,
                fontFamily = Cairo,
                fontWeight = FontWeight.Black,
                letterSpacing = (-1.5).sp,
                lineHeight = 36.sp,
            )
            // titleEn is uppercased only for display; the response object is not changed.
            Text(
                text = response.titleEn.uppercase(),
                color = White.copy(alpha = 0.6f),
                fontSize = 12.sp,
                fontFamily = Anton,
                letterSpacing = 3.sp,
            )
        }
    }
}

// ═══════════════════════════════════════════════════════════════
//  Action bar — Play + share + add
// ═══════════════════════════════════════════════════════════════

@Composable
internal fun ActionBar(vm: DetailViewModel, seriesId: String) {
    // A wide play pill followed by share and list-toggle circles. inList is local remembered state
    // that starts false and flips on each tap together with vm.toggleWatchlist(). It is not read
    // back from the view model, so it starts over as false whenever this composable re-enters
    // composition.
    var inList by remember { mutableStateOf(false) }

    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // weight(1f) gives the play pill all the width left after the two 46.dp circles and the
        // 10.dp gaps.
        Box(
            Modifier
                .weight(1f)
                .clip(RoundedCornerShape(100.dp))
                .background(White)
                .clickable { /* play */ }
                .padding(vertical = 13.dp),
            contentAlignment = Alignment.Center,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppIcon("play", 16.dp, Ink900)
                Spacer(Modifier.width(8.dp))
                Text(
                    text = "شاهد الآن",
                    color = Ink900,
                    fontSize = 12.sp,
                    fontFamily = Cairo,
                    fontWeight = FontWeight.ExtraBold,
                )
            }
        }

        ActionCircle(icon = "share", onClick = { /* share */ })

        // ── My List button ────────────────────────────────
        ActionCircle(
            icon = if (inList) "check" else "plus",
            active = inList,
            onClick = {
                inList = !inList
                vm.toggleWatchlist()
            },
        )
    }
}

/**
 * A 46.dp round button. When active, the background, border and icon switch to red tints; when
 * inactive, it uses Ink600 with a faint white border and a white icon. clip comes before
 * background and clickable so the fill and press feedback follow the circle.
 */
@Composable
private fun ActionCircle(
    icon: String,
    active: Boolean = false,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .size(46.dp)
            .clip(CircleShape)
            .background(if (active) Red500.copy(alpha = 0.12f) else Ink600)
            .border(
                1.dp,
                if (active) Red500.copy(alpha = 0.4f) else WhiteAlpha08,
                CircleShape,
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        AppIcon(icon, 16.dp, if (active) Red500 else White)
    }
}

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
    // Download progress for dto is read first. With a null dto the flow for id 0 is still
    // collected, but progress is forced to null, so the download button always shows its idle look
    // in that case.
    val context = androidx.compose.ui.platform.LocalContext.current
    val progressFlow = com.meldenor.app.downloads.DownloadsManager.progressFlow(dto?.id ?: 0)
    val progressState = progressFlow.collectAsState()
    val progress = if (dto == null) null else progressState.value
    // The season picker, quality and resume dialogs each run on their own remembered state here,
    // separate from the dialog flags in DetailScreen.
    var seasonPickerOpen by remember { mutableStateOf(false) }

    // Episode picked to download at a chosen quality (dialog open when non-null).
    var qualityEpisode by remember { mutableStateOf<EpisodeListItemDto?>(null) }

    // Episode awaiting a continue / start-over choice (dialog open when non-null).
    var resumeEpisode by remember { mutableStateOf<EpisodeListItemDto?>(null) }

    // The state value is copied into resumeDto once, so the callbacks below keep the episode after
    // they set resumeEpisode back to null.
    if (resumeEpisode != null) {
        val resumeDto = resumeEpisode!!
        // A movie shows the series title; an episode shows its episodeNumber and titleAr, e.g.
        // episode 3 gives the episode word, 3, a dash and the title.
        val epTitle = if (response.isMovie) response.titleAr
                      else "الحلقة ${resumeDto.episodeNumber} — ${resumeDto.titleAr}"
        // Positions are stored in seconds, but onResume takes milliseconds: continuing from 90
        // seconds passes 90000L, and starting over passes 0L. Each callback clears resumeEpisode
        // before calling onResume.
        ResumeDialog(
            title = epTitle,
            positionSeconds = resumeDto.progressSeconds,
            durationSeconds = resumeDto.durationSeconds,
            onResume = {
                resumeEpisode = null
                onResume(resumeDto.id, resumeDto.progressSeconds * 1000L)
            },
            onRestart = {
                resumeEpisode = null
                onResume(resumeDto.id, 0L)
            },
            onDismiss = { resumeEpisode = null }
        )
    }

    // A non-null qualityEpisode opens the quality dialog. Picking a quality closes the dialog
    // first; the download and its toast then run inside Interstitial.gate(true), so both happen
    // only when the gate runs the block.
    qualityEpisode?.let { qEp ->
        DownloadQualityDialog(
            episodeId = qEp.id,
            title = response.titleAr,
            onPick = { quality ->
                qualityEpisode = null
                Interstitial.gate(true) {
                    // The download record is filled from series fields plus the episode's id,
                    // number and thumbnail. episodeTitle also takes the series titleAr, and
                    // preferredHeight is the picked quality, which may be null.
                    DownloadsManager.startDownload(
                        context,
                        ActiveDownloadInfo(
                            episodeId = qEp.id,
                            seriesId = response.id,
                            seriesTitle = response.titleAr,
                            episodeTitle = response.titleAr,
                            episodeNumber = qEp.episodeNumber,
                            seriesPosterUrl = response.posterUrl,
                            thumbnailUrl = qEp.thumbnailUrl,
                            isMovie = response.isMovie,
                            preferredHeight = quality,
                        ),
                    )
                    // A null quality gives the plain started message; a quality of 720 gives the
                    // message ending in 720p.
                    Toast.makeText(
                        context,
                        if (quality != null) "بدأ التحميل بجودة " + quality + "p" else "بدأ التحميل",
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            },
            onDismiss = { qualityEpisode = null }
        )
    }

    // Choosing a season closes the picker and passes the context, response and season to
    // model.downloadSeason.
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

    // isActive groups Downloading, Queued and Probing. When progress is null, all four flags are
    // false; Failed or any other status also leaves them false, which selects the idle colors
    // below.
    val status     = progress?.status
    val isPaused   = (status == com.meldenor.app.downloads.DownloadStatus.Paused)
    val isActive   = (status == com.meldenor.app.downloads.DownloadStatus.Downloading ||
                      status == com.meldenor.app.downloads.DownloadStatus.Queued ||
                      status == com.meldenor.app.downloads.DownloadStatus.Probing)
    val isComplete = (status == com.meldenor.app.downloads.DownloadStatus.Completed)

    // Each when is checked in order, so complete beats paused and paused beats active; the tap
    // handler and the icon use the same order.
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
    // Order matters. A resumable dto wins even for a movie. A movie without one gets the movie
    // label. Any other dto gets its number, e.g. episode 4 gives the play-episode text with 4. No
    // dto gives the bare play label.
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
                // A missing rating shows as 0.0; Double.toString keeps a decimal digit, so 7.0
                // shows as 7.0 rather than 7.
                Text(
                    (response.rating ?: 0.0).toString(),
                    color = com.meldenor.app.ui.theme.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.W700,
                    fontFamily = com.meldenor.app.ui.theme.SpaceGrotesk
                )
            }
            Text("•", color = com.meldenor.app.ui.theme.Ink300)
            // A missing year shows as 0.
            Text((response.year ?: 0).toString(), color = com.meldenor.app.ui.theme.Ink100, fontSize = 12.sp, fontFamily = com.meldenor.app.ui.theme.Cairo)
            Text("•", color = com.meldenor.app.ui.theme.Ink300)
            // Movies show a runtime from dto.durationMinutes through movieLengthLabel; series show
            // response.seasons followed by the seasons word.
            Text(
                if (response.isMovie) movieLengthLabel(dto?.durationMinutes) else "${response.seasons} مواسم",
                color = com.meldenor.app.ui.theme.Ink100,
                fontSize = 12.sp,
                fontFamily = com.meldenor.app.ui.theme.Cairo
            )

            // Age rating chip
            val ageRating = response.ageRating
            // The age chip and its leading bullet appear only for a non-blank ageRating; the
            // quality badge after it has no bullet of its own.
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
        // A null percentage counts as 0, so the line and its spacer appear only above 0, e.g. 87
        // shows 87% with the match text, while 0 or null shows nothing.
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
                        // episode the view model fetches the first one and plays it the same way.
                        if (dto != null && dto.resumable) {
                            // A resumable episode goes to the resume dialog, which chooses between
                            // the saved position and 0.
                            resumeEpisode = dto
                        } else if (dto != null) {
                            onResume(dto.id, 0L)
                        } else {
                            // With no episode in hand, playFirstEpisode gets the context and
                            // response, and the ep it hands to the lambda goes through the same
                            // resumable test as the branches above.
                            model.playFirstEpisode(context, response) { ep ->
                                if (ep.resumable) resumeEpisode = ep else onResume(ep.id, 0L)
                            }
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
                        // Taps are ignored when there is no dto or when isDownloadEnabled is
                        // false.
                        if (dto == null || !isDownloadEnabled) return@clickable
                        // One action per state. A finished download plays through onPlayClick, a
                        // paused one resumes and an active one pauses. In any other state a new
                        // download starts: a movie opens the quality dialog for dto, and a series
                        // runs withGate, whose default runs the block at once and opens the season
                        // picker.
                        when {
                            isComplete -> onPlayClick()
                            isPaused -> DownloadsManager.resumeDownload(context, dto.id)
                            isActive -> DownloadsManager.pauseDownload(dto.id)
                            response.isMovie -> qualityEpisode = dto
                            else -> withGate { seasonPickerOpen = true }
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                when {
                    isComplete -> AppIcon("check", 20.dp, color = com.meldenor.app.ui.theme.Green, strokeWidth = 2.4f)
                    isPaused -> AppIcon("play", 18.dp, color = Color(0xFFE8B84A), strokeWidth = 2f)
                    status == com.meldenor.app.downloads.DownloadStatus.Downloading -> {
                        // The ring is determinate only while Downloading: a progressPercent of 42
                        // fills 0.42 of it and shows 42 in the middle, and a null percent counts
                        // as 0.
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
                    // Only Queued and Probing reach this branch, because Downloading was matched
                    // above; they get a smaller indeterminate ring.
                    isActive -> {
                        CircularProgressIndicator(
                            modifier = Modifier.size(28.dp),
                            color = com.meldenor.app.ui.theme.Red500,
                            strokeWidth = 2.dp
                        )
                    }
                    // Failed keeps the download icon but tints it red. A tap then follows the
                    // new-download branch, because Failed sets none of the status flags.
                    status == com.meldenor.app.downloads.DownloadStatus.Failed -> AppIcon("download", 20.dp, color = com.meldenor.app.ui.theme.Red500, strokeWidth = 2f)
                    else -> AppIcon("download", 20.dp, color = com.meldenor.app.ui.theme.White, strokeWidth = 2f)
                }
                // Premium crown badge for series; hidden while the button shows a download state.
                if (showPremium && !response.isMovie && !isComplete && !isActive && !isPaused) {
                    // The crown shows only for a series with showPremium set and only while the
                    // button has its idle or failed look.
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
        // Gap between the play and download row and the secondary actions below.
        Spacer(Modifier.height(20.dp))

        // Action row
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top
        ) {
            // The list and like chips take their state and handlers from the caller; the list chip
            // switches between check and plus icons with inList.
            SecondaryAction(if (inList) "check" else "plus", "قائمتي", active = inList, onClick = onListClick)
            SecondaryAction("thumbs", "أعجبني", active = liked, onClick = onLikeClick)
            SecondaryAction("share", "مشاركة")
            SecondaryAction("star", "تقييم", onClick = onRateClick)
        }
        // A 1.dp divider at 6% white closes the block under the secondary actions.
        Box(modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
            .height(1.dp)
            .background(com.meldenor.app.ui.theme.White.copy(alpha = 0.06f))
        )
    }
}

/** Icon-over-label chip, tinted red when [active]. */
@Composable
private fun SecondaryAction(iconName: String, label: String, active: Boolean = false, onClick: () -> Unit = {}) {
    // Icon and label share one color, so active and inactive chips differ only in tint; the whole
    // column is the tap target.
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

/**
 * Splits minutes into hours and minutes for the movie length label. Null or non-positive input
 * gives the bare movie word. 45 gives 45د, 120 gives 2س and 135 gives 2س 15د, and any such span
 * follows the movie word and a middle dot.
 */
private fun movieLengthLabel(minutes: Int?): String {
    if (minutes == null || minutes <= 0) return "فيلم"
    val h = minutes / 60
    val m = minutes % 60
    val span = when {
        h == 0 -> "${m}د"
        m == 0 -> "${h}س"
        else   -> "${h}س ${m}د"
    }
    return "فيلم · $span"
}

/**
 * One clickable column per entry in list, in list order. The entry equal to tab gets a white label
 * and a red 36.dp underline; the others get Ink200 and a transparent underline that still takes
 * space, so every column has the same height. A faint 1.dp divider is emitted after the Row.
 */
@Composable
internal fun TabBar(tab: Tab, list: List<Tab>, onTabSelected: (Tab) -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .padding(top = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalAlignment = Alignment.Top,
    ) {
        list.forEach { t ->
            val on = t == tab
            Column(
                Modifier.clickable { onTabSelected(t) },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    t.label,
                    color = if (on) White else Ink200,
                    fontSize = 13.sp, fontWeight = FontWeight.W700, fontFamily = Cairo,
                )
                Spacer(Modifier.height(10.dp))
                Box(
                    Modifier
                        .height(2.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(if (on) Red500 else Color.Transparent)
                        .width(36.dp)
                )
            }
        }
    }
    Box(Modifier.fillMaxWidth().height(1.dp).background(White.copy(0.06f)))
}

/** يفتح فيديو يوتيوب في تطبيق يوتيوب أو المتصفح. */
internal fun openYouTube(context: Context, videoId: String) {
    // Builds the watch URL from videoId and opens it through a chooser with a trailer title.
    // FLAG_ACTIVITY_NEW_TASK is set on both the inner intent and the chooser, which startActivity
    // needs when context is not an Activity. runCatching catches any exception from startActivity
    // and shows a short toast instead.
    val url = "https://www.youtube.com/watch?v=$videoId"
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    runCatching { context.startActivity(Intent.createChooser(intent, "افتح التريلر").apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }) }
        .onFailure {
            android.widget.Toast.makeText(context, "تعذّر فتح التريلر.", android.widget.Toast.LENGTH_SHORT).show()
        }
}

// Asks for a rating from 1 to 10 and a comment, then submits them.
@Composable
private fun ReviewDialog(
    seriesTitle: String,
    onDismiss: () -> Unit,
    onSubmit: (rating: Int, comment: String) -> Unit,
) {
    // rating starts at 8 and comment starts empty each time the dialog enters composition, because
    // both are remembered inside it.
    var rating by remember { mutableStateOf(8) }
    var comment by remember { mutableStateOf("") }

    // Tapping outside or pressing back calls onDismiss, the same callback as the cancel button.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(Ink600)
                .border(1.dp, Ink400, RoundedCornerShape(16.dp))
                .padding(20.dp),
        ) {
            Text(
                text = "اكتب تقييمك",
                color = White,
                fontSize = 18.sp,
                fontWeight = FontWeight.W900,
                fontFamily = Cairo,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = seriesTitle,
                color = Ink100,
                fontSize = 12.sp,
                fontFamily = Cairo,
            )
            Spacer(Modifier.height(16.dp))
            Text(
                text = "التقييم: ${rating} من 10",
                color = White,
                fontSize = 13.sp,
                fontWeight = FontWeight.W700,
                fontFamily = Cairo,
            )
            Spacer(Modifier.height(8.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                (1..10).forEach { n ->
                    val sel = n <= rating
                    // Every box from 1 up to the current rating is filled red, so tapping 6 fills
                    // boxes 1 through 6. There is no box for 0, so the rating stays between 1 and
                    // 10.
                    Box(
                        modifier = Modifier
                            .size(28.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(
                                if (sel) Red500 else Ink500
                            )
                            .clickable { rating = n },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = n.toString(),
                            color = White,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.W800,
                            fontFamily = Cairo,
                        )
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            Text(
                text = "التعليق:",
                color = White,
                fontSize = 13.sp,
                fontWeight = FontWeight.W700,
                fontFamily = Cairo,
            )
            Spacer(Modifier.height(6.dp))
            // The placeholder is drawn only while comment is empty. inner() is always called
            // because it is the editable field itself.
            BasicTextField(
                value = comment,
                onValueChange = { comment = it },
                textStyle = TextStyle(color = White, fontSize = 13.sp, fontFamily = Cairo),
                cursorBrush = androidx.compose.ui.graphics.SolidColor(Red500),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(110.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Ink700)
                    .padding(12.dp),
                decorationBox = { inner ->
                    if (comment.isEmpty()) {
                        Text(
                            text = "اكتب تعليقك هنا (ممكن تتجاهل)",
                            color = Ink400,
                            fontSize = 13.sp,
                            fontFamily = Cairo,
                        )
                    }
                    inner()
                },
            )
            Spacer(Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
            ) {
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(Ink500)
                        .clickable(onClick = onDismiss)
                        .padding(vertical = 10.dp, horizontal = 16.dp),
                ) {
                    Text(
                        text = "إلغاء",
                        color = White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.W700,
                        fontFamily = Cairo,
                    )
                }
                Spacer(Modifier.width(8.dp))
                // The 5-character minimum is checked on the raw text. Below it the button is
                // dimmed and its clickable disabled; onSubmit receives the current rating and the
                // trimmed text.
                val canPost = comment.length >= 5
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(
                            if (canPost) Red500 else Red500.copy(alpha = 0.4f)
                        )
                        .clickable(enabled = canPost) { onSubmit(rating, comment.trim()) }
                        .padding(vertical = 10.dp, horizontal = 16.dp),
                ) {
                    Text(
                        text = "نشر",
                        color = White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.W800,
                        fontFamily = Cairo,
                    )
                }
            }
        }
    }
}

/**
 * A centered message with a retry pill under it; a tap calls retry directly.
 */
@Composable
private fun ErrorPanel(msg: String, retry: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = msg,
            color = Ink100,
            fontSize = 12.sp,
            fontFamily = Cairo,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
        // align(CenterHorizontally) centers only the pill, while the message above spans the full
        // width with centered text.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(Red500, RoundedCornerShape(12.dp))
                .clickable(onClick = retry)
                .padding(horizontal = 16.dp, vertical = 10.dp)
                .align(Alignment.CenterHorizontally),
        ) {
            Text(
                text = "إعادة المحاولة",
                color = White,
                fontSize = 12.sp,
                fontWeight = FontWeight.W800,
                fontFamily = Cairo,
            )
        }
    }
}

// Restart entry points: each one re-invokes its composable with the same arguments on recomposition.
@Composable
private fun floatingChipRestart(label: String, onClick: () -> Unit) = FloatingChip(label, onClick)

/**
 * primary is passed on as SecondaryAction's active flag, so it controls the red tint.
 */
@Composable
private fun secondaryActionRestart(icon: String, label: String, primary: Boolean, onClick: () -> Unit) = SecondaryAction(icon, label, primary, onClick)

/**
 * Passes active, tabs and onSelect straight to TabBar as tab, list and onTabSelected.
 */
@Composable
private fun tabBarRestart(active: Tab, tabs: List<Tab>, onSelect: (Tab) -> Unit) = TabBar(active, tabs, onSelect)

/**
 * Forwards every argument by position, so each value takes the meaning of the MetaAndActions
 * parameter in the same slot: the third lands in inList, the fourth in onListClick, the eighth in
 * onResume, the twelfth in withGate and the last in model.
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
    onCommentClick: (Int, Long) -> Unit,
    hasUserCommented: Boolean,
    onDeleteCommentClick: () -> Unit,
    showCommentSection: Boolean,
    onTabSelect: (() -> Unit) -> Unit,
    episodeVm: DetailViewModel,
) =
    MetaAndActions(series, episode, deviceSupportsDownloads, onDownloadSupportClick, isDownloading, onStopDownloadClick, onExportClick, onCommentClick, hasUserCommented, onDeleteCommentClick, showCommentSection, onTabSelect, episodeVm)

/**
 * Writes episode into the given holder, and any composable reading currentEp recomposes.
 */
private fun setCurrentEpisode(currentEp: MutableState<EpisodeListItemDto?>, episode: EpisodeListItemDto?) { currentEp.value = episode }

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
    onCommentClick: (Int, Long) -> Unit,
    hasUserCommented: Boolean,
    onDeleteCommentClick: () -> Unit,
    showCommentSection: Boolean,
    onTabSelect: (() -> Unit) -> Unit,
    episodeVm: DetailViewModel,
) = metaAndActionsRestart(series, episode, deviceSupportsDownloads, onDownloadSupportClick, isDownloading, onStopDownloadClick, onExportClick, onCommentClick, hasUserCommented, onDeleteCommentClick, showCommentSection, onTabSelect, episodeVm)

/**
 * Reads the rating out of the holder; a read during composition is tracked like any State read.
 */
private fun reviewDialogRating(rating: MutableState<Int>): Int = rating.value

private fun setReviewDialogRating(rating: MutableState<Int>, value: Int) { rating.value = value }

/**
 * Returns the holder's current text as-is, without trimming.
 */
internal fun reviewDialogBody(body: MutableState<String>): String = body.value

private fun setReviewDialogBody(body: MutableState<String>, value: String) { body.value = value }

/**
 * Unwraps the current DetailUi from a State; a call during composition subscribes the caller to
 * later changes.
 */
internal fun detailScreenUi(ui: androidx.compose.runtime.State<DetailUi>): DetailUi = ui.value

/**
 * Writes the tab into the holder; whoever reads activeTab recomposes with the new tab.
 */
internal fun setDetailScreenTab(activeTab: MutableState<Tab>, tab: Tab) { activeTab.value = tab }

@Composable
private fun reviewDialogRestart(seriesTitle: String, onDismiss: () -> Unit, onSubmit: (Int, String) -> Unit) = ReviewDialog(seriesTitle, onDismiss, onSubmit)

/**
 * Arguments are forwarded positionally: onOpenSeries opens a similar title and onOpenPerson a cast
 * member's page.
 */
@Composable
private fun detailScreenRestart(
    seriesId: Int,
    onBack: () -> Unit,
    onPlay: (Int, Long) -> Unit,
    onOpenSeries: (Int) -> Unit,
    onSubscribe: () -> Unit,
    onOpenPerson: (String) -> Unit,
    viewModel: DetailViewModel,
) =
    DetailScreen(seriesId, onBack, onPlay, onOpenSeries, onSubscribe, onOpenPerson, viewModel)

/**
 * onPlayClick becomes Hero's onTrailerClick, so it fires from the trailer badge and only when the
 * series has a non-blank trailer id.
 */
@Composable
private fun heroRestart(series: SeriesDetailResponse, onPlayClick: () -> Unit) = Hero(series, onPlayClick)

// ═══════════════════════════════════════════════════════════════
//  Sections of the detail list, each the body of one list item
// ═══════════════════════════════════════════════════════════════

@Composable
private fun LazyItemScope.DetailHeroSection(series: SeriesDetailResponse, onTrailerClick: () -> Unit) =
    DetailScreenHeroItem(series, onTrailerClick)(this)

/**
 * ui is wrapped in rememberUpdatedState, so the meta item gets a State whose value is set to the
 * latest DetailUi each time this function recomposes.
 */
@Composable
private fun LazyItemScope.DetailMeta(
    series: SeriesDetailResponse,
    model: DetailViewModel,
    onPlayEpisode: (Int, Long) -> Unit,
    isSubscribed: Boolean,
    context: Context,
    ui: DetailUi,
    onReviewOpen: () -> Unit,
    onSubscribeOpen: () -> Unit,
    onOfferOpen: () -> Unit,
) = DetailScreenMetaItem(
    series, model, onPlayEpisode, isSubscribed, context, rememberUpdatedState(ui),
    onReviewOpen, onSubscribeOpen, onOfferOpen,
)(this)

/**
 * The ad item is built by DetailSharedItems.adSlot, applied to this item scope.
 */
@Composable
private fun LazyItemScope.DetailAdSlot() = DetailSharedItems.adSlot(this)

/**
 * Builds the tab item from DetailScreenTabItem and invokes the result with this item scope, like
 * the other section functions.
 */
@Composable
private fun LazyItemScope.DetailTabs(shownTab: Tab, tabs: List<Tab>, onTabSelected: (Tab) -> Unit) =
    DetailScreenTabItem(shownTab, tabs, onTabSelected)(this)

// onOpenSeries opens a similar title and onOpenPerson opens a cast member's page.
@Composable
private fun LazyItemScope.DetailContent(
    tab: Tab,
    series: SeriesDetailResponse,
    model: DetailViewModel,
    onPlayEpisode: (Int, Long) -> Unit,
    isSubscribed: Boolean,
    onOpenSeries: (Int) -> Unit,
    onOpenPerson: (String) -> Unit,
    ui: DetailUi,
    onSubscribeOpen: () -> Unit,
    onReviewOpen: () -> Unit,
) = DetailScreenItem(
    tab, series, model, onPlayEpisode, isSubscribed, onOpenPerson, onOpenSeries,
    rememberUpdatedState(ui), onSubscribeOpen, onReviewOpen,
)(this)
