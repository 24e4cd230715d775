/*
 * Renders one active download row for a lazy-list index. It casts the item to ActiveDownloadInfo,
 * builds pause and cancel callbacks from the view model, and passes them to ActiveDownloadRow.
 */
package com.meldenor.app.ui.screens.downloads

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.meldenor.app.downloads.ActiveDownloadInfo
import com.meldenor.app.ui.viewmodel.DownloadsViewModel

class ActiveDownloadItemContent(
    private val items: List<*>,
    private val vm: DownloadsViewModel
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index] as ActiveDownloadInfo
        // Keyed on vm and item, so each callback is rebuilt only when either of them changes.
        val onPause = remember(vm, item) {
            activeDownloadAction(vm, item)
        }
        val onCancel = remember(vm, item) {
            activeMediaDownloadSecondAction(vm, item)
        }
        ActiveDownloadRow(
            downloadInfo = item,
            onPause = onPause,
            onCancel = onCancel
        )
    }
}
