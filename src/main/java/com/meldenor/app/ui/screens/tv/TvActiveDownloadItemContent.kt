package com.meldenor.app.ui.screens.tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.meldenor.app.downloads.ActiveDownloadInfo
import com.meldenor.app.ui.viewmodel.DownloadsViewModel

/** Per-item content for the active downloads: remembers the
 *  [TvDownloadCancelAction] against `(vm, info)` and draws
 *  [TvActiveRow]. */
class TvActiveDownloadItemContent(
    private val items: List<Any?>,
    private val vm: DownloadsViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the list holds anything other than ActiveDownloadInfo.
        val info = items[index] as ActiveDownloadInfo
        // Keyed on vm and info, so a changed vm or info builds a fresh action; otherwise the same
        // instance survives recomposition and TvActiveRow gets a stable input.
        val cancel = remember(vm, info) { TvDownloadCancelAction(vm, info) }
        TvActiveRow(info, cancel)
    }
}
