package com.meldenor.app.ui.screens.detail

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.meldenor.app.ui.components.StatusBarSpacer
import com.meldenor.app.ui.components.SubscriptionRequiredDialog
import com.meldenor.app.ui.components.YouTubeTrailerDialog
import com.meldenor.app.ui.theme.Ink800
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.viewmodel.DetailViewModel
import com.meldenor.app.ui.viewmodel.GenericVmFactory

/**
 * Detail page for one series. viewModel() returns the existing model for this owner, so seriesId
 * reaches DetailViewModel only when the model is first created.
 */
@Composable
fun DetailScreen(
    seriesId: Int,
    onBack: () -> Unit,
    onPlayEpisode: (seasonNumber: Int, episodeId: Long) -> Unit,
    onSeasonSelected: (Int) -> Unit = {},
    onSubscribe: () -> Unit = {},
    onLinkClick: (String) -> Unit = {},
    model: DetailViewModel = viewModel(
        factory = GenericVmFactory { DetailViewModel(seriesId) },
    ),
) {
    val ui by model.state.collectAsState()

    // Review dialog visibility.
    var reviewOpen by remember { mutableStateOf(false) }
    // Subscribe dialog visibility.
    var subscribeOpen by remember { mutableStateOf(false) }
    // YouTube trailer dialog visibility.
    var trailerOpen by remember { mutableStateOf(false) }
    // Full-season download offer visibility.
    var offerOpen by remember { mutableStateOf(false) }

    val ctx = LocalContext.current

    // Full-season download offer, reserved for subscribers.
    if (offerOpen) {
        // The dialog is closed before onSubscribe is forwarded, so it does not linger over
        // whatever that callback opens.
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
    if (trailerOpen && heroSeries != null) {
        val videoId = heroSeries.trailerYoutubeId
        // A null or blank trailer id shows no dialog even when trailerOpen is set.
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
            // Keyed on the message, so the toast shows once per message rather than on every
            // recomposition.
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
            // Clearing the toast after showing it removes this effect, so a later identical
            // message launches a fresh one.
            model.consumeToast()
        }
    }

    // Review dialog; submitting closes it.
    reviewOpen.let { open ->
        if (open) {
            val s = ui.series
            // The dialog needs the series title. With no series, nothing is shown and reviewOpen
            // stays as it is.
            if (s != null) {
                ReviewDialog(
                    seriesTitle = s.titleAr,
                    onDismiss = { reviewOpen = false },
                    onSubmit = { rating, txt ->
                        model.writeReview(rating, txt)
                        reviewOpen = false
                    },
                )
            }
        }
    }

    // Recomputed only when isMovie changes. While the series is still null, every tab is offered.
    val tabs = remember(heroSeries?.isMovie) {
        val base = Tab.values().toList()
        if (heroSeries?.isMovie == true) base.filter { it != Tab.Episodes } else base
    }
    var selectedTab by remember { mutableStateOf(Tab.Episodes) }

    Box(modifier = Modifier.fillMaxSize().background(Ink800)) {
        // The list needs a non-null series, so the spinner also covers the gap after loading ends
        // but before a series arrives.
        if (ui.loading || heroSeries == null) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Red500)
            }
        } else {
            // selectedTab starts as Episodes, which movies do not have, so fall back to the first
            // available tab. selectedTab itself is left untouched, so the choice returns if
            // Episodes comes back.
            val validTabs = if (tabs.contains(selectedTab)) selectedTab else tabs.first()
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Fixed item keys keep each section's item state tied to that section across
                // recompositions.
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
                item(key = "tabs") {
                    DetailTabs(
                        validTabs = validTabs,
                        tabs = tabs,
                        onTabSelected = { selectedTab = it },
                    )
                }
                item(key = "content") {
                    DetailContent(
                        tab = validTabs,
                        series = heroSeries,
                        model = model,
                        onPlayEpisode = onPlayEpisode,
                        isSubscribed = true,
                        onSeasonSelected = onSeasonSelected,
                        onLinkClick = onLinkClick,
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
            Column {
                // Each side inserts its own spacer so both chips clear the status bar while the
                // list scrolls underneath them.
                StatusBarSpacer()
                FloatingChip(icon = "back", onClick = onBack)
            }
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
