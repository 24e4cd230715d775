/*
 * Shows the notifications list as a screen driven by NotificationsViewModel. NotificationsScreen
 * reads the model's state and picks exactly one body: a spinner while loading, ErrorCenter whose
 * retry calls model.load(), EmptyState when there are no items, or a LazyColumn of
 * NotificationCard rows. Each card gets its icon and accent colour from iconFor by kind, shows a
 * poster or an icon disc, and formats createdAt through relativeTime. A tap reaches onOpenSeries
 * only when the notification has a seriesId.
 */
package com.meldenor.app.ui.screens.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.lazy.itemsIndexed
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.meldenor.app.data.api.dto.NotificationItemDto
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.components.NativeAdSlot
import com.meldenor.app.ui.components.PosterImage
import com.meldenor.app.ui.components.StatusBarSpacer
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Gold
import com.meldenor.app.ui.theme.Green
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.Ink400
import com.meldenor.app.ui.theme.Ink500
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Ink800
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.SpaceGrotesk
import com.meldenor.app.ui.theme.White
import com.meldenor.app.ui.viewmodel.NotificationsViewModel
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Notifications Center.
 *
 * Sections (top → bottom):
 *  - Header: back · bell icon + title
 *  - LazyColumn of cards with kind-aware accent
 *      - episode        → red play badge
 *      - recommendation → gold star
 *      - subscription   → gold crown
 *      - security       → green shield
 *      - anything else  → red bell
 *  Tapping a card that carries a series id opens that series.
 */
@Composable
fun NotificationsScreen(
    onBack: () -> Unit,
    onOpenSeries: (Int) -> Unit = {},
    model: NotificationsViewModel = viewModel(),
) {
    // collectAsState subscribes to the view model's state flow, so the whole screen recomposes on
    // every new state, and the delegate always reads the latest value.
    val state by model.state.collectAsState()

    Column(
        Modifier.fillMaxSize().background(Ink800),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        StatusBarSpacer()

        // ── Top bar (back + title) ───────────────────────────────
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(36.dp).clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.08f))
                    .clickable(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) { AppIcon(name = "back", size = 18.dp, color = White, strokeWidth = 2f) }

            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                AppIcon(name = "bell", size = 20.dp, color = Red500, strokeWidth = 2f)
                Spacer(Modifier.width(8.dp))
                Text(
                    "الإشعارات",
                    color = White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Black,
                    fontFamily = Cairo,
                )
            }
            // With SpaceBetween and three children, an empty box the same 36dp as the back button
            // keeps the bell-and-title group centred between equal-width ends.
            Spacer(Modifier.size(36.dp)) // mirrors back button
        }

        when {
            // The branch order sets priority. Loading wins even if error or items are also set,
            // and an error is shown before the emptiness check, so a failed load never looks like
            // an empty inbox.
            state.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Red500)
            }
            // The null test above does not smart-cast through the delegated state value, so the
            // elvis supplies a non-null String. The retry lambda asks the model to load again.
            state.error != null -> ErrorCenter(state.error ?: "") { model.load() }
            state.items.isEmpty() -> EmptyState()
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // A native ad slot follows the third card.
                val list = state.items
                // Keying by id keeps each card's identity stable when the list changes. LazyColumn
                // requires unique keys, so two items with the same id would fail. The ad is
                // emitted inside the third item, so it scrolls with that card and appears only
                // when there are at least three items: with two items, i never reaches 2 and no ad
                // is shown.
                itemsIndexed(list, key = { _, n -> n.id }) { i, n ->
                    NotificationCard(n, onClick = {
                        n.seriesId?.let { onOpenSeries(it) }
                    })
                    if (i == 2) NativeAdSlot()
                }
                // The extra trailing item leaves 40dp of empty space below the last card.
                item { Spacer(Modifier.height(40.dp)) }
            }
        }
    }
}

/**
 * Read state drives the look. Unread cards use the Ink500 background, a half-transparent red
 * border and a red dot, while read cards use Ink600 with an Ink400 border.
 */
@Composable
private fun NotificationCard(
    n: NotificationItemDto,
    onClick: () -> Unit,
) {
    // iconFor runs for every card, but its icon and colour are used only by the icon-disc branch.
    // When a poster is shown they are ignored.
    val (icon, color) = iconFor(n.kind)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(if (n.isRead) Ink600 else Ink500)
            .border(
                width = 1.dp,
                color = if (n.isRead) Ink400 else Red500.copy(alpha = 0.5f),
                shape = RoundedCornerShape(12.dp),
            )
            .clickable(onClick = onClick)
            .padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Notifications tied to a series with a poster show that poster
        if (!n.posterUrl.isNullOrBlank() && n.seriesId != null) {
            // A poster needs both a non-blank posterUrl and a non-null seriesId. The posterId is
            // built from the series id, and the URL is passed straight through.
            PosterImage(
                posterId = "synthetic_${n.seriesId}",
                modifier = Modifier.size(52.dp, 72.dp),
                cornerRadius = 6.dp,
                showTitle = false,
                imageUrl = n.posterUrl,
            )
        } else {
            // Icon disc
            Box(
                modifier = Modifier
                    .size(44.dp).clip(CircleShape)
                    .background(
                        Brush.linearGradient(
                            listOf(color.copy(alpha = 0.25f), color.copy(alpha = 0.08f))
                        )
                    )
                    .border(1.dp, color.copy(alpha = 0.4f), CircleShape),
                contentAlignment = Alignment.Center,
            ) { AppIcon(name = icon, size = 20.dp, color = color, strokeWidth = 2f) }
        }

        Spacer(Modifier.width(12.dp))

        // The weight makes the text column take whatever width is left after the lead image or
        // disc and the 12dp spacer, so long titles wrap instead of pushing the row wider.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text(
                    n.title,
                    color = White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.ExtraBold,
                    fontFamily = Cairo,
                    modifier = Modifier.weight(1f),
                )
                // The dot shows only on unread cards. The title's own weight keeps room for it at
                // the end of the row.
                if (!n.isRead) {
                    Box(Modifier.size(8.dp).clip(CircleShape).background(Red500))
                }
            }
            // The body and its 4dp gap are added only for a non-null, non-blank body, so a card
            // without a body has no stray spacing.
            n.body?.takeIf { it.isNotBlank() }?.let { body ->
                Spacer(Modifier.height(4.dp))
                Text(
                    body,
                    color = Ink100,
                    fontSize = 12.sp,
                    lineHeight = 18.sp,
                    fontFamily = Cairo,
                )
            }
            Spacer(Modifier.height(6.dp))
            // The timestamp falls back to the raw createdAt string whenever relativeTime cannot
            // parse it.
            Text(
                relativeTime(n.createdAt),
                color = Ink200,
                fontSize = 10.sp,
                fontFamily = SpaceGrotesk,
            )
        }
    }
}

// ── Helpers ──────────────────────────────────────────────────────────

private fun iconFor(kind: String): Pair<String, Color> = when (kind) {
    "episode"        -> "play"   to Red500
    "recommendation" -> "star"   to Gold
    "subscription"   -> "crown"  to Gold
    "security"       -> "shield" to Green
    else             -> "bell"   to Red500
}

/** Cheap relative-time formatter; returns the input unchanged if it cannot be parsed. */
private fun relativeTime(createdAt: String): String {
    // Parses "yyyy-MM-dd HH:mm:ss" as UTC and compares to System.currentTimeMillis.
    val millis = runCatching {
        // A new formatter is built on each call. Locale.US fixes how digits are read, and the UTC
        // zone means the text is taken as a UTC instant. DateFormat.parse may stop before the end
        // of the input, so trailing text after the seconds is ignored, while a mismatched prefix
        // throws and runCatching turns that into 0.
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.parse(createdAt)?.time ?: 0L
    }.getOrDefault(0L)
    // Zero is the failure marker, so a createdAt that parses to exactly the epoch is also returned
    // unchanged.
    if (millis == 0L) return createdAt
    // Integer division truncates toward zero, so 90 seconds gives 1 minute. A timestamp in the
    // future gives a negative value, which falls into the first branch and shows the "now" label.
    val diffMin = (System.currentTimeMillis() - millis) / 60_000
    return when {
        // Anything under one whole minute, including future times, shows the "now" label.
        diffMin < 1     -> "الآن"
        diffMin < 60    -> "منذ $diffMin د"
        // Hours are also truncated: 150 minutes gives 150 / 60 = 2 hours.
        diffMin < 24 * 60 -> "منذ ${diffMin / 60} س"
        else -> {
            // Days are whole 1440-minute blocks: 3000 minutes gives 2 days. The singular word is
            // used only when days is exactly 1, and the plural for every other count.
            val days = diffMin / (60 * 24)
            "منذ $days ${if (days == 1L) "يوم" else "أيام"}"
        }
    }
}

/**
 * Shown only when loading is done with no error and an empty item list. It centres a large muted
 * bell, a heading and an explanatory line.
 */
@Composable
private fun EmptyState() {
    Column(
        Modifier.fillMaxSize().padding(40.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppIcon(name = "bell", size = 64.dp, color = Ink400, strokeWidth = 1.5f)
        Spacer(Modifier.height(16.dp))
        Text("لا توجد إشعارات", color = White, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold, fontFamily = Cairo)
        Spacer(Modifier.height(6.dp))
        Text(
            "عند وصول حلقات جديدة، تحديثات الاشتراك، أو إعلانات من الإدارة — ستظهر هنا.",
            modifier = Modifier.padding(horizontal = 8.dp),
            color = Ink100,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
            lineHeight = 22.sp,
            fontFamily = Cairo,
        )
    }
}

/**
 * Declared internal rather than private, so other code in the same module can call it. It centres
 * the given message above a red button that invokes onRetry on each tap.
 */
@Composable
internal fun ErrorCenter(message: String, onRetry: () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(40.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The message is shown as given, and the caller decides what text reaches the user.
        Text(message, color = Ink100, fontSize = 13.sp, textAlign = TextAlign.Center, fontFamily = Cairo)
        Spacer(Modifier.height(12.dp))
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp)).background(Red500)
                .clickable(onClick = onRetry).padding(horizontal = 18.dp, vertical = 10.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // The Box padding around this label forms the button's tap area.
            Text("إعادة المحاولة", color = White, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = Cairo)
        }
    }
}
