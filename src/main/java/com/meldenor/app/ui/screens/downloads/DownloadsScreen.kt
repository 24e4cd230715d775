/*
 * Renders the downloads tab from the DownloadsViewModel state. The root view stacks a storage card
 * and quality chips, then sections for running, paused, queued and completed downloads; a chosen
 * series id switches the same LazyColumn to that series' episodes. Each section builds its rows
 * through small index-based helper objects for the key, content type and row content, and each of
 * those is given the same list for that composition. Every row composable draws inside
 * DownloadCard and uses the private Meta, Bar, Actions and RowAction pieces for text, progress and
 * buttons. A running row's live progress comes from DownloadsManager.progressFlow rather than from
 * the view model state.
 */
package com.meldenor.app.ui.screens.downloads

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.meldenor.app.downloads.ActiveDownloadInfo
import com.meldenor.app.downloads.DownloadEntry
import com.meldenor.app.downloads.DownloadPrefs
import com.meldenor.app.downloads.DownloadStatus
import com.meldenor.app.downloads.DownloadsManager
import com.meldenor.app.downloads.PausedDownloadState
import com.meldenor.app.downloads.QueuedDownload
import com.meldenor.app.downloads.StorageInfo
import com.meldenor.app.downloads.deviceStorage
import com.meldenor.app.ui.components.PosterImage
import com.meldenor.app.ui.components.StatusBarSpacer
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.Ink400
import com.meldenor.app.ui.theme.Ink500
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Ink800
import com.meldenor.app.ui.theme.Red300
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.SpaceGrotesk
import com.meldenor.app.ui.theme.White
import com.meldenor.app.ui.viewmodel.DownloadsViewModel
import kotlinx.coroutines.launch

/**
 * Amber fill for the progress bar of paused rows, so they read differently from the red bar of
 * running rows.
 */
private val PausedColor = Color(0xFFE8B84A)

/**
 * The downloads tab, also the start screen when offline: storage use and the preferred quality,
 * then the running, paused, queued and completed downloads. Completed movies stand alone and a
 * series' episodes are grouped into a folder; opening a folder lists its episodes.
 */
@Composable
fun DownloadsScreen(
    onOpenPlayer: (Int) -> Unit,
    vm: DownloadsViewModel = viewModel(),
) {
    // The State object itself is handed to the section header helpers below, while ui is the
    // snapshot for this pass and decides which sections and rows exist.
    val state = vm.state.collectAsState()
    val ui = state.value
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keyed on context creates the preference flow once per context instead of on every
    // recomposition; HEIGHT_BEST is shown until the flow emits its first value.
    val preferred by remember(context) { DownloadPrefs.heightFlow(context) }.collectAsState(DownloadPrefs.HEIGHT_BEST)
    // null means the root view, and a series id means that series' folder is open. Plain remember
    // keeps it across recompositions but not across a configuration change.
    val selectedSeriesId = remember { mutableStateOf<Int?>(null) }
    // deviceStorage runs again only when the app's total download size changes, so between such
    // changes the free-space figure keeps its earlier reading.
    val storage = remember(ui.totalSizeBytes) { deviceStorage(context, ui.totalSizeBytes) }
    // Only non-movie items are grouped, by seriesId, in first-seen order. For example, items
    // [ep(s=5), movie, ep(s=7), ep(s=5)] give [5 → two episodes, 7 → one episode].
    val folders = ui.items.filter { !it.isMovie }.groupBy { it.seriesId }.entries.toList()
    val selected = selectedSeriesId.value
    // One list serves both views. At the root it holds the movies, listed after the folders;
    // inside a folder it holds that series' items sorted by episodeNumber.
    val episodes = if (selected == null) ui.items.filter { it.isMovie }
    else ui.items.filter { it.seriesId == selected }.sortedBy { it.episodeNumber }
    // A folder whose last episode was deleted closes.
    LaunchedEffect(selected, episodes.isEmpty()) { if (selected != null && episodes.isEmpty()) selectedSeriesId.value = null }

    Column(Modifier.fillMaxSize().background(Ink800)) {
        StatusBarSpacer()
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The series title appears only while a folder is open and still has an episode;
            // otherwise the fixed screen title is shown, including during the brief moment before
            // an emptied folder closes.
            Text(
                episodes.firstOrNull()?.seriesTitle?.takeIf { selected != null } ?: "التنزيلات",
                modifier = Modifier.weight(1f),
                color = White, fontSize = 20.sp, fontWeight = FontWeight.W900, fontFamily = Cairo,
            )
            // The back action exists only inside a folder, and clearing the id returns to the root
            // list.
            if (selected != null) RowAction("رجوع") { selectedSeriesId.value = null }
        }
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Storage, quality, the three live sections, the completed header and the folders all
            // belong to the root view only.
            if (selected == null) {
                item(key = "storage") { StorageCard(storage) }
                item(key = "quality") {
                    // The preference write runs in the scope remembered by this screen, so it is
                    // cancelled if the screen leaves composition before it finishes.
                    QualityChips(preferred) { value -> scope.launch(block = DownloadQualityRowAction(context, value)) }
                }
                // Every key carries a section prefix ("a", "p", "q", "s", "e", or "h-" for
                // headers) because all sections share one LazyColumn. For example, episode 42 is
                // "a42" while downloading and "e42" once completed, so the two keys never clash.
                if (ui.active.isNotEmpty()) {
                    item(key = "h-active") { with(ActiveSectionItem(state)) { Content() } }
                    // The key, content-type and row helpers are all built from this same local
                    // list, so index i points to the same download in each of them.
                    val active = ui.active
                    val row = ActiveDownloadItemContent(active, vm)
                    items(
                        active.size,
                        key = ActiveDownloadKey({ "a" + (it as ActiveDownloadInfo).episodeId }, active),
                        contentType = ActiveDownloadContentType(ActiveDownloadNoContentType, active),
                    ) { index -> row(this, index) }
                }
                if (ui.paused.isNotEmpty()) {
                    item(key = "h-paused") { with(PausedSectionItem(state)) { Content() } }
                    val paused = ui.paused
                    val row = PausedDownloadItemContent(paused, vm)
                    items(
                        paused.size,
                        key = PausedDownloadKey({ "p" + (it as PausedDownloadState).info.episodeId }, paused),
                        contentType = PausedDownloadContentType(PausedDownloadNoContentType, paused),
                    ) { index -> row(this, index) }
                }
                if (ui.queued.isNotEmpty()) {
                    // Unlike the other section headers, the queue header also receives the view
                    // model.
                    val header = DownloadsQueueHeader(state, vm)
                    item(key = "h-queued") { header(this) }
                    val queued = ui.queued
                    val row = QueuedDownloadItemContent(queued)
                    items(
                        queued.size,
                        key = QueuedDownloadKey({ "q" + (it as QueuedDownload).episodeId }, queued),
                        contentType = QueuedDownloadContentType(QueuedDownloadNoContentType, queued),
                    ) { index -> row(this, index) }
                }
                // The completed header needs at least one completed item. The empty message shows
                // only when completed, running, paused and queued are all empty, so a screen with
                // running downloads but nothing finished shows neither.
                if (ui.items.isNotEmpty()) {
                    item(key = "h-done") { with(CompletedSectionItem(state)) { Content() } }
                } else if (ui.active.isEmpty() && ui.paused.isEmpty() && ui.queued.isEmpty()) {
                    item(key = "empty") {
                        Text("لا توجد تنزيلات بعد", color = Ink200, fontSize = 13.sp, fontFamily = Cairo,
                            modifier = Modifier.padding(vertical = 24.dp))
                    }
                }
                // Series folders come right after the completed header; the completed movies
                // follow them through the episodes list below.
                val folderRow = SeriesFolderItemContent(folders, selectedSeriesId)
                items(
                    folders.size,
                    key = SeriesFolderKey({ "s" + (it as Map.Entry<*, *>).key }, folders),
                    contentType = SeriesFolderContentType(SeriesFolderNoContentType, folders),
                ) { index -> folderRow(this, index) }
            }
            // Added in both views; a tap opens the player through onOpenPlayer, and the view model
            // is handed to the row helper as well.
            val episodeRow = EpisodeDownloadItemContent(episodes, onOpenPlayer, vm)
            items(
                episodes.size,
                key = EpisodeDownloadKey({ "e" + (it as DownloadEntry).episodeId }, episodes),
                contentType = EpisodeDownloadContentType(EpisodeDownloadNoContentType, episodes),
            ) { index -> episodeRow(this, index) }
            // The trailing spacer is picked by view. Both are 40.dp, but each is its own shared
            // lambda instance.
            item(content = if (selected == null) DownloadsSharedItems.endSpacer
                else DownloadsSharedItems.seriesEndSpacer)
        }
    }
}

/** A section title: a coloured dot, the label and the count. */
@Composable
internal fun SectionHeader(color: Color, label: String, count: Int, hasActiveRow: Boolean = false) {
    // A section listed below others gets space above it, like the queue header.
    Row(
        Modifier.padding(top = if (hasActiveRow) 12.dp else 0.dp, bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // An 8.dp dot in the section's colour, clipped to a circle.
        Box(Modifier.size(8.dp).clip(CircleShape).background(color))
        Spacer(Modifier.width(6.dp))
        Text(label, color = White, fontSize = 13.sp, fontFamily = Cairo, fontWeight = FontWeight.W800)
        Spacer(Modifier.width(6.dp))
        Text("($count)", color = Ink200, fontSize = 11.sp, fontFamily = SpaceGrotesk)
    }
}

/** A running download: its live progress, with pause and cancel. */
@Composable
internal fun ActiveDownloadRow(downloadInfo: ActiveDownloadInfo, onPause: () -> Unit, onCancel: () -> Unit) {
    // The flow is remembered per episodeId, so a row reused for another download subscribes again.
    // collectAsState without an initial value applies only to a StateFlow, so progress always has
    // a current value.
    val progress by remember(downloadInfo.episodeId) { DownloadsManager.progressFlow(downloadInfo.episodeId) }.collectAsState()
    // The episode thumbnail is used when present; otherwise the series poster is shown.
    DownloadCard(downloadInfo.thumbnailUrl ?: downloadInfo.seriesPosterUrl, downloadInfo.seriesId, downloadInfo.seriesTitle,
        episodeLabel(downloadInfo.isMovie, downloadInfo.episodeNumber, downloadInfo.episodeTitle)) {
        // Before the first bytes (probing, queued) there is no count to show.
        val downloading = progress.status == DownloadStatus.Downloading
        // While downloading, the line reads percent, downloaded / total, then the speed; for
        // example "45% · a / b · c/ث". The speed part is dropped when the speed is 0.
        Meta(
            if (!downloading) "جارٍ التحضير…"
            else "${progress.progressPercent}% · ${HumanBytesFunction(progress.downloadedBytes)} / " +
                HumanBytesFunction(progress.totalBytes) +
                (if (progress.speedBytesPerSec > 0) " · ${HumanBytesFunction(progress.speedBytesPerSec)}/ث" else "")
        )
        // Percent becomes a fraction, for example 45 → 0.45; Bar clamps any value outside 0..1.
        Bar(progress.progressPercent / 100f, Red500)
        Actions { RowAction("إيقاف مؤقت", onPause); RowAction("إلغاء", onCancel) }
    }
}

/** A paused download: the saved byte offset, with resume and cancel. */
@Composable
internal fun PausedDownloadRow(downloadState: PausedDownloadState, onResume: () -> Unit, onCancel: () -> Unit) {
    // All display data comes from the saved info; only the reason and the byte counts belong to
    // the pause itself.
    val info = downloadState.info
    DownloadCard(info.thumbnailUrl ?: info.seriesPosterUrl, info.seriesId, info.seriesTitle,
        episodeLabel(info.isMovie, info.episodeNumber, info.episodeTitle)) {
        // A pause for lost network resumes by itself when the network returns.
        Meta(
            (if (downloadState.reason == "network") "متوقف حتى عودة الشبكة" else "متوقف مؤقتاً") +
                " · ${HumanBytesFunction(downloadState.downloadedBytes)} / ${HumanBytesFunction(downloadState.totalBytes)}"
        )
        // A fraction is computed only when the total size is known. For example, 30 MB of 120 MB
        // gives 0.25, and a total of 0 leaves the bar empty instead of dividing by zero.
        Bar(if (downloadState.totalBytes > 0) downloadState.downloadedBytes.toFloat() / downloadState.totalBytes else 0f, PausedColor)
        Actions { RowAction("متابعة", onResume); RowAction("إلغاء", onCancel) }
    }
}

/** A completed download: quality and size, with play (offline) and delete. */
@Composable
internal fun EpisodeDownloadRow(entry: DownloadEntry, onPlay: () -> Unit, onDelete: () -> Unit) {
    // Tapping anywhere on the card calls onPlay, just like the play button.
    DownloadCard(entry.thumbnailUrl ?: entry.seriesPosterUrl, entry.seriesId, entry.seriesTitle,
        episodeLabel(entry.isMovie, entry.episodeNumber, entry.episodeTitle), Modifier.clickable(onClick = onPlay)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The badge appears only when the height is known; for example, 720 is shown as
            // "720p".
            entry.qualityHeight?.let {
                Text("${it}p", color = Color(0xFF000000), fontSize = 9.sp, fontWeight = FontWeight.ExtraBold,
                    fontFamily = SpaceGrotesk,
                    modifier = Modifier.clip(RoundedCornerShape(2.dp)).background(White).padding(horizontal = 4.dp, vertical = 1.dp))
                Spacer(Modifier.width(6.dp))
            }
            Meta(HumanBytesFunction(entry.sizeBytes))
        }
        Actions { RowAction("تشغيل", onPlay); RowAction("حذف", onDelete) }
    }
}

/** A completed series: its episode count and size; a tap opens its episodes. */
@Composable
internal fun SeriesFolderRow(sid: Int, eps: List<*>, onToggle: () -> Unit) {
    // eps is untyped, so only DownloadEntry elements are kept. If none remain, the function
    // returns and draws nothing for this folder.
    val entries = eps.filterIsInstance<DownloadEntry>()
    val first = entries.firstOrNull() ?: return
    // The folder takes its poster and title from the first entry, and its subtitle shows the
    // number of entries.
    DownloadCard(first.seriesPosterUrl, sid, first.seriesTitle, "${entries.size} حلقات", Modifier.clickable(onClick = onToggle)) {
        // The folder's size is the sum of its entries' sizes.
        Meta(HumanBytesFunction(entries.sumOf { it.sizeBytes }))
    }
}

/** An episode of a season batch that has not started yet. */
@Composable
internal fun QueuedDownloadRow(download: QueuedDownload) {
    // Queued rows are always labelled as episodes, because false is passed for isMovie.
    DownloadCard(download.thumbnailUrl ?: download.seriesPosterUrl, download.seriesId, download.seriesTitle,
        episodeLabel(false, download.episodeNumber, download.episodeTitle)) {
        Meta("في الانتظار")
    }
}

/**
 * Movies get a fixed label, and episodes get their number and title.
 */
private fun episodeLabel(isMovie: Boolean, number: Int, title: String) =
    if (isMovie) "فيلم" else "الحلقة $number — $title"

/** The row frame shared by every download: the picture, the titles, then the row's own content. */
@Composable
private fun DownloadCard(
    imageUrl: String?,
    seriesId: Int,
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The poster's first argument is built from seriesId, so every row of one series passes
        // the same value.
        PosterImage("s$seriesId", Modifier.size(56.dp, 80.dp), 6.dp, false, imageUrl, title)
        Spacer(Modifier.width(10.dp))
        // weight(1f) gives the text column the width left after the poster, and each title line is
        // cut to one line with an ellipsis.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(title, color = White, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold, fontFamily = Cairo,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(subtitle, color = Ink100, fontSize = 11.sp, fontFamily = Cairo, maxLines = 1, overflow = TextOverflow.Ellipsis)
            content()
        }
    }
}

@Composable
private fun Meta(text: String) {
    Text(text, color = Ink100, fontSize = 10.sp, fontFamily = SpaceGrotesk)
}

@Composable
private fun Bar(fraction: Float, color: Color) {
    Box(Modifier.fillMaxWidth().height(3.dp).clip(RoundedCornerShape(2.dp)).background(Ink400)) {
        // The fraction is clamped before filling, so a value above 1 or below 0 stays inside the
        // track.
        Box(Modifier.fillMaxWidth(fraction.coerceIn(0f, 1f)).height(3.dp).background(color))
    }
}

@Composable
private fun Actions(content: @Composable () -> Unit) {
    Row(Modifier.padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) { content() }
}

/** A small text button, styled like the queue header's "cancel all". */
@Composable
private fun RowAction(label: String, onClick: () -> Unit) {
    // Clipping comes before the background and clickable, so the fill and the press ripple both
    // follow the rounded corners.
    Box(
        Modifier.clip(RoundedCornerShape(6.dp))
            .background(Ink500)
            .border(1.dp, Ink400, RoundedCornerShape(6.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 4.dp)
    ) {
        Text(label, color = Ink100, fontSize = 10.sp, fontFamily = Cairo, fontWeight = FontWeight.W700)
    }
}

/** What the app's downloads take against the device's free space. */
@Composable
private fun StorageCard(storage: StorageInfo) {
    Column(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Ink600)
            .border(1.dp, Ink400, RoundedCornerShape(12.dp))
            .padding(14.dp)
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Bottom) {
            Text("التخزين المستخدم", color = White, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = Cairo)
            Row(verticalAlignment = Alignment.Bottom) {
                Text(HumanBytesFunction(storage.appBytes), color = White, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = SpaceGrotesk)
                Text(" · متاح ${HumanBytesFunction(storage.freeBytes)}", color = Ink100, fontSize = 12.sp, fontFamily = SpaceGrotesk)
            }
        }
        Spacer(Modifier.height(8.dp))
        // The device's used share under the app's own share.
        Box(Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)).background(Ink400)) {
            Box(Modifier.fillMaxWidth(storage.usedFraction).height(6.dp).background(Ink200))
            Box(Modifier.fillMaxWidth(storage.appFraction).height(6.dp).background(Brush.horizontalGradient(listOf(Red500, Red300))))
        }
        // The low-space warning appears only when the storage info reports it as tight.
        if (storage.isTight) {
            Spacer(Modifier.height(6.dp))
            Text("المساحة المتاحة على الجهاز قليلة", color = Red300, fontSize = 11.sp, fontFamily = Cairo)
        }
    }
}

/** The preferred download quality; the quality dialog starts on it. */
@Composable
private fun QualityChips(preferred: Int, onPick: (Int) -> Unit) {
    Column {
        Text("جودة التحميل المفضّلة", color = White, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = Cairo)
        Spacer(Modifier.height(6.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Each option is destructured into a value and a label, and a chip is marked selected
            // when its value equals the stored preference. selectable reports that state to
            // accessibility services, and tapping an already selected chip still calls onPick.
            DownloadPrefs.OPTIONS.forEach { (value, label) ->
                val on = value == preferred
                Text(
                    label,
                    modifier = Modifier.clip(RoundedCornerShape(6.dp))
                        .background(if (on) Red500.copy(alpha = 0.12f) else Ink500)
                        .border(1.dp, if (on) Red500 else Ink400, RoundedCornerShape(6.dp))
                        .selectable(selected = on) { onPick(value) }
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    color = if (on) White else Ink100, fontSize = 11.sp, fontFamily = Cairo,
                )
            }
        }
    }
}
