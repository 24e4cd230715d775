/*
 * Renders one paused download row for a lazy-list index. It builds resume and cancel callbacks
 * from the view model and passes them to PausedDownloadRow.
 */
package com.meldenor.app.ui.screens.downloads

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.meldenor.app.downloads.PausedDownloadState
import com.meldenor.app.ui.viewmodel.DownloadsViewModel

class PausedDownloadItemContent(
    private val items: List<*>,
    private val vm: DownloadsViewModel
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws ClassCastException if the item at this index is anything but a
        // PausedDownloadState.
        val item = items[index] as PausedDownloadState
        val onResume = remember(vm, item) {
            pausedDownloadAction(vm, item)
        }
        val onCancel = remember(vm, item) {
            pausedDownloadSecondAction(vm, item)
        }
        PausedDownloadRow(
            downloadState = item,
            onResume = onResume,
            onCancel = onCancel
        )
    }
}
