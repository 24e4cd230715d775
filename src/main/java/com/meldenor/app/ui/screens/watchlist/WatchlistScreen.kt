/*
 * Shows the user's watchlist from the state flow of WatchlistViewModel. A header shows the item
 * count, then exactly one body: a spinner, an error panel, an empty placeholder, or a lazy list of
 * rows. Tapping a row passes its seriesId to onItemClick. The row's trash box calls model.remove
 * with that id, and the error panel's retry button calls model.load. The body branches are checked
 * in order, so loading outranks an error, and an error outranks any items the state still holds.
 */
package com.meldenor.app.ui.screens.watchlist

import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.meldenor.app.data.api.dto.WatchlistItemDto
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.components.NativeAdSlot
import com.meldenor.app.ui.components.PosterImage
import com.meldenor.app.ui.components.StatusBarSpacer
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.Ink400
import com.meldenor.app.ui.theme.Ink500
import com.meldenor.app.ui.theme.Ink800
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.White
import com.meldenor.app.ui.viewmodel.WatchlistViewModel

/**
 * List rows tap → onItemClick(seriesId). A trash button at the end of
 * each row removes it from the list.
 */
@Composable
fun WatchlistScreen(
    onItemClick: (Int) -> Unit,
    onSecondaryClick: (Int) -> Unit = {},
    model: WatchlistViewModel = viewModel(),
) {
    // collectAsState recomposes the screen on every emission, and all branches below read the same
    // snapshot of state.
    val state by model.state.collectAsState()

    Column(modifier = Modifier.fillMaxSize().background(Ink800)) {
        StatusBarSpacer()
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon("bookmarkFill", size = 22.dp, color = Red500)
            Spacer(Modifier.width(8.dp))
            Text(
                "قائمتي",
                color = White, fontSize = 22.sp, fontFamily = Cairo, fontWeight = FontWeight.W900,
            )
            Spacer(Modifier.width(8.dp))
            // The count comes from items.size, so it is shown even while loading or on error,
            // reflecting whatever list the state holds at that moment.
            Text(
                state.items.size.toString(),
                color = Ink100, fontSize = 14.sp, fontFamily = Cairo, fontWeight = FontWeight.W700,
            )
        }

        when {
            // This branch is checked first, so the spinner replaces the body even if error or
            // items are also set.
            state.loading -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Red500)
                }
            }
            // The branch condition already checks that error is non-null. The empty-string
            // fallback only satisfies the compiler, since a delegated state read cannot be
            // smart-cast.
            state.error != null -> ErrorMessage(state.error ?: "", onRetry = model::load)
            state.items.isEmpty() -> EmptyState()
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Ad inserted after the fourth item.
                itemsIndexed(state.items, key = { _, it -> it.seriesId }) { idx, dto ->
                    WatchlistRow(
                        dto = dto,
                        onClick = { onItemClick(dto.seriesId) },
                        onRemove = { model.remove(dto.seriesId) },
                    )
                    // idx is zero-based, so 3 means the fourth row, and a list of three or fewer
                    // items shows no ad. The ad is emitted inside that row's lazy item, so it
                    // shares the row's seriesId key and scrolls with it.
                    if (idx == 3) {
                        NativeAdSlot()
                    }
                }
                // This trailing spacer acts as bottom padding, so the last row does not sit flush
                // against the screen edge.
                item { Spacer(Modifier.height(24.dp)) }
            }
        }
    }
}

/**
 * Draws one watchlist card with a poster, titles and a remove button. The modifier order matters:
 * clip comes before background so the corners are rounded, and clickable comes after clip so the
 * ripple is clipped too. Padding comes after clickable so the whole card, padding included,
 * responds to taps.
 */
@Composable
private fun WatchlistRow(
    dto: WatchlistItemDto,
    onClick: () -> Unit,
    onRemove: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(Ink500)
            .clickable(onClick = onClick)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PosterImage(
            "synthetic_${dto.seriesId}",
            Modifier.size(width = 76.dp, height = 108.dp),
            8.dp,
            false,
            dto.posterUrl,
            dto.title,
        )
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                dto.title, color = White, fontSize = 14.sp, fontFamily = Cairo, fontWeight = FontWeight.W800,
            )
            // The English title line is shown only when titleEn is neither null nor blank, so an
            // empty string adds no extra line.
            if (!dto.titleEn.isNullOrBlank()) {
                Text(dto.titleEn, color = Ink100, fontSize = 11.sp, fontFamily = Cairo)
            }
            Spacer(Modifier.size(4.dp))
            Text(dto.sub, color = Ink100, fontSize = 11.sp, fontFamily = Cairo)
        }
        // This clickable box is nested inside the card's clickable. The inner one consumes the
        // tap, so removing an item does not also trigger onClick and open the series.
        Box(
            modifier = Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(8.dp))
                .clickable(onClick = onRemove),
            contentAlignment = Alignment.Center,
        ) {
            AppIcon("trash", size = 18.dp, color = Ink200, strokeWidth = 1.8f)
        }
    }
}

/**
 * Shown only when the state is not loading, has no error, and holds an empty list.
 */
@Composable
private fun EmptyState() {
    Column(
        modifier = Modifier.fillMaxSize().padding(40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        AppIcon("bookmark", size = 64.dp, color = Ink400, strokeWidth = 1.5f)
        Spacer(Modifier.size(16.dp))
        Text("قائمتك فارغة", color = White, fontSize = 18.sp, fontFamily = Cairo, fontWeight = FontWeight.W800)
        Spacer(Modifier.size(6.dp))
        Text(
            "أضف مسلسلات إلى قائمتك من شاشة المسلسل لتجدها هنا.",
            color = Ink100,
            fontSize = 13.sp, fontFamily = Cairo, textAlign = TextAlign.Center, lineHeight = 22.sp,
            modifier = Modifier.padding(horizontal = 8.dp),
        )
    }
}

@Composable
private fun ErrorMessage(message: String, onRetry: () -> Unit) {
    // The match is a case-insensitive substring check. For example, "HTTP 401" lowercases to "http
    // 401", which contains "401", and "Token expired" contains "token". Either is replaced by the
    // session-expired text, while any other message is shown unchanged.
    val isAuth = message.lowercase().let { it.contains("401") || it.contains("unauthorized") || it.contains("auth") || it.contains("token") }
    val display = if (isAuth) "انتهت الجلسة. الرجاء تسجيل الدخول مرة أخرى من \"حسابي\"." else message
    Column(
        modifier = Modifier.fillMaxSize().padding(40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(display, color = Ink100, fontSize = 13.sp, fontFamily = Cairo, textAlign = TextAlign.Center, lineHeight = 22.sp)
        Spacer(Modifier.size(12.dp))
        // The button's onRetry is model::load, which re-runs the load that produced the error.
        Box(
            modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(Red500)
                .clickable(onClick = onRetry).padding(horizontal = 18.dp, vertical = 10.dp),
        ) {
            Text("إعادة المحاولة", color = White, fontSize = 13.sp, fontFamily = Cairo, fontWeight = FontWeight.W700)
        }
    }
}
