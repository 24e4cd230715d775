/*
 * Renders the watch-history screen from the state of HistoryViewModel. It shows a header with a
 * back button and an episode count, then one of three bodies: a spinner, a message, or a lazy list
 * of day groups. Each group contributes a date heading followed by its episode rows. Tapping a row
 * calls onResume with the episode id and a start position in milliseconds, while a row's info
 * button calls onOpenSeries with the series id instead. HistoryRow draws one episode as a
 * thumbnail with a completed overlay or progress bar, followed by its text lines.
 */
package com.meldenor.app.ui.screens.history

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import coil.compose.AsyncImage

import com.meldenor.app.data.api.dto.HistoryItemDto
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.components.StatusBarSpacer
import com.meldenor.app.ui.components.resolvePosterUrl
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Green
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.Ink500
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Ink800
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.SpaceGrotesk
import com.meldenor.app.ui.theme.White
import com.meldenor.app.ui.viewmodel.HistoryViewModel

/** Watch history: full list grouped by day, completed
 *  badge / progress bar, tap to resume. */
@Composable
fun HistoryScreen(onBack: () -> Unit, onResume: (Int, Long) -> Unit,
    onOpenSeries: (Int) -> Unit, model: HistoryViewModel = viewModel()) {
    // collectAsState is called without an initial value, so model.state is a StateFlow. Every new
    // value it emits recomposes this screen.
    val state by model.state.collectAsState()
    Column(Modifier.fillMaxSize().background(Ink800)) {
        StatusBarSpacer()
        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(38.dp).clip(CircleShape).clickable(onClick = onBack),
                contentAlignment = Alignment.Center) { AppIcon("back", 20.dp, White, 2f) }
            Spacer(Modifier.width(4.dp))
            Column(Modifier.weight(1f)) {
                Text("سجلّ المشاهدة", color = White, fontSize = 19.sp, fontWeight = FontWeight.W900, fontFamily = Cairo)
                // A count of zero or less shows an empty string instead of a "0" label.
                Text(if (state.count > 0) "${state.count} حلقة" else "", color = Ink200, fontSize = 11.sp, fontFamily = Cairo)
            }
        }
        when {
            // Branch order matters: the spinner appears only while loading with nothing to show,
            // so a reload keeps the existing groups on screen.
            state.loading && state.groups.isEmpty() ->
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = Red500) }
            // Reached when there are no groups and loading is false. The error text from state is
            // shown if present, otherwise the empty-history hint.
            state.groups.isEmpty() ->
                Box(Modifier.fillMaxSize().padding(36.dp), contentAlignment = Alignment.Center) {
                    Text(state.error ?: "لم تشاهد شيئاً بعد — ابدأ من الرئيسية.",
                        color = Ink100, fontSize = 13.sp, fontFamily = Cairo)
                }
            else -> LazyColumn(Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 14.dp, top = 0.dp, end = 14.dp, bottom = 36.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each group adds a header item keyed "d_" plus its date, then one item per
                // episode keyed by episodeId. LazyColumn rejects duplicate keys, so an episodeId
                // must not appear in two groups.
                state.groups.forEach { g ->
                    item(key = "d_${g.date}") {
                        Text(g.date, fontSize = 12.sp, fontWeight = FontWeight.W800,
                            color = Ink200, fontFamily = Cairo,
                            modifier = Modifier.padding(top = 12.dp, bottom = 2.dp))
                    }
                    items(g.items.size, key = { g.items[it].episodeId }) { idx ->
                        val h = g.items[idx]
                        HistoryRow(h,
                            onClick = { onResume(h.episodeId, if (h.completed) 0L else h.progressSeconds * 1000L) },
                            onOpenSeries = { onOpenSeries(h.seriesId) })
                    }
                }
            }
        }
    }
}

/**
 * One history entry as a clickable card: a thumbnail on the left, title lines in the middle, and
 * an info button on the right.
 */
@Composable
private fun HistoryRow(h: HistoryItemDto, onClick: () -> Unit, onOpenSeries: () -> Unit) {
    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Ink600)
        .clickable(onClick = onClick).padding(9.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(width = 108.dp, height = 62.dp).clip(RoundedCornerShape(8.dp)).background(Ink500),
            contentAlignment = Alignment.Center) {
            // The episode thumbnail is preferred over the series poster. If resolvePosterUrl
            // yields null, only the grey placeholder box shows.
            resolvePosterUrl(h.thumbnailUrl ?: h.posterUrl)?.let {
                AsyncImage(model = it, contentDescription = null,
                    modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            }
            // The completed flag takes precedence, so a finished episode shows the check overlay
            // and never the progress bar.
            if (h.completed) {
                Box(Modifier.fillMaxSize().background(Color(0x99000000)), contentAlignment = Alignment.Center) {
                    AppIcon("check", 20.dp, Green, 2.6f)
                }
            } else if (h.progress > 0f) {
                // A zero progress draws no bar. Otherwise a translucent track spans the bottom
                // edge of the thumbnail.
                Box(Modifier.align(Alignment.BottomStart).fillMaxWidth().height(4.dp)
                    .background(Color(0x59FFFFFF)), contentAlignment = Alignment.TopStart) {
                    // The fill is clamped to the 0 to 1 range. For example, 0.4 fills about 43dp
                    // of the 108dp track, and 1.3 fills it fully.
                    Box(Modifier.fillMaxWidth(h.progress.coerceIn(0f, 1f)).height(4.dp).background(Red500))
                }
            }
        }
        Spacer(Modifier.width(11.dp))
        // weight(1f) gives the text the width left between the thumbnail and the button. Long
        // titles are ellipsized rather than pushing the button out of the row.
        Column(Modifier.weight(1f)) {
            Text(h.seriesTitle, color = White, fontSize = 14.sp, fontWeight = FontWeight.W800,
                fontFamily = Cairo, maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
            Text(h.episodeLabel, color = Ink100, fontSize = 12.sp, fontFamily = Cairo,
                maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
            Text(h.time, color = Ink200, fontSize = 10.sp, fontFamily = SpaceGrotesk)
        }
        // This nested clickable handles its own taps, so tapping the icon opens the series instead
        // of triggering the row's resume action.
        Box(Modifier.size(34.dp).clip(CircleShape).clickable(onClick = onOpenSeries),
            contentAlignment = Alignment.Center) {          // مَسار المسلسل
            AppIcon("info", 17.dp, Ink200, 2f)
        }
    }
}
