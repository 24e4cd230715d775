/*
 * Collects the view model's download state and lays it out as one scrolling column: a header and
 * one row per download still running, then a header and one row per finished entry. Each header
 * appears only when its list is non-empty, while the items calls run either way and emit nothing
 * for an empty list. Per-row content and content-type lookups go through small function classes
 * that capture the current lists, so each recomposition with new state builds them over the latest
 * lists. Running rows collect their own progress per episode from DownloadsManager; finished rows
 * show stored titles with play and delete actions.
 */
package com.meldenor.app.ui.screens.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.lifecycle.viewmodel.compose.viewModel
import com.meldenor.app.downloads.ActiveDownloadInfo
import com.meldenor.app.downloads.DownloadEntry
import com.meldenor.app.downloads.DownloadsManager
import com.meldenor.app.ui.theme.Ink800
import com.meldenor.app.ui.theme.White
import com.meldenor.app.ui.viewmodel.DownloadsViewModel
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink100

// Section header above the downloads still in progress.
internal val downloadingHeader: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "\u0642\u064a\u062f \u0627\u0644\u062a\u062d\u0645\u064a\u0644",
        color = Ink100,
        fontSize = 16.sp,
        fontWeight = FontWeight.W800,
        fontFamily = Cairo
    )
}

// Section header above the finished downloads, spaced from the list before it.
internal val readyHeader: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(6.dp))
    Text(
        text = "\u062c\u0627\u0647\u0632\u0629 \u0644\u0644\u0645\u0634\u0627\u0647\u062f\u0629",
        color = Ink100,
        fontSize = 16.sp,
        fontWeight = FontWeight.W800,
        fontFamily = Cairo
    )
}

/** TV downloads: the downloads in progress, then the finished ones, on the phone's [DownloadsViewModel]. */
@Composable
fun TvDownloadsScreen(onPlayEpisode: (Int) -> Unit, vm: DownloadsViewModel = viewModel()) {
    // Any new active or items list in the view model's state recomposes the whole column.
    val ui by vm.state.collectAsState()
    LazyColumn(
        Modifier.fillMaxSize().background(Ink800),
        contentPadding = PaddingValues(horizontal = 48.dp, vertical = 28.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        if (ui.active.isNotEmpty()) item(content = downloadingHeader)
        // A null key makes the lazy list key rows by position, so removing one running download
        // shifts the identity of every row after it.
        items(ui.active.size, null, TvActiveDownloadItemContentType(TvActiveDownloadNoContentType, ui.active)) {
            // A fresh TvActiveDownloadItemContent is built on each call; the cancel action it
            // remembers, keyed on vm and info, is what stays the same across recompositions.
            TvActiveDownloadItemContent(ui.active, vm)(this, it)
        }
        if (ui.items.isNotEmpty()) item(content = readyHeader)
        // Finished entries are also keyed by position, and their content type comes out null for
        // every entry.
        items(ui.items.size, null, TvDownloadedItemContentType(TvDownloadedNoContentType, ui.items)) {
            TvDownloadedItemContent(ui.items, onPlayEpisode, vm)(this, it)
        }
    }
}

/** One download in progress: its title, the percent done and a cancel chip. */
@Composable
internal fun TvActiveRow(info: ActiveDownloadInfo, cancel: () -> Unit) {
    // Keyed on episodeId, so the flow is fetched once per episode and a row that now shows another
    // episode switches to that episode's flow. Since collectAsState is called without an initial
    // value, progressFlow must return a StateFlow.
    val progress by remember(info.episodeId) { DownloadsManager.progressFlow(info.episodeId) }.collectAsState()
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
        // The weight lets the titles take whatever width the chips leave, which keeps the chips at
        // the row's end.
        Column(Modifier.weight(1f)) {
            Text(info.seriesTitle, color = White, fontSize = 17.sp, fontWeight = FontWeight.W800, fontFamily = Cairo)
            // For an episode titled "Ep 3" at 42 percent this reads "Ep 3 · 42%", and it updates
            // as the flow emits.
            Text("${info.episodeTitle} · ${progress.progressPercent}%", color = Ink100, fontSize = 14.sp, fontFamily = Cairo)
        }
        TvChip("إلغاء", false, cancel)
    }
}

/** One finished download: its title, a play chip and a delete chip. */
@Composable
internal fun TvDownloadedRow(entry: DownloadEntry, play: () -> Unit, delete: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
        Column(Modifier.weight(1f)) {
            Text(entry.seriesTitle, color = White, fontSize = 17.sp, fontWeight = FontWeight.W800, fontFamily = Cairo)
            Text(entry.episodeTitle, color = Ink100, fontSize = 14.sp, fontFamily = Cairo)
        }
        TvChip("تشغيل", true, play)
        TvChip("حذف", false, delete)
    }
}
