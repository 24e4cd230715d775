/*
 * Draws list item i as a QueuedDownloadRow for items[i]. An index outside the list throws before
 * anything is drawn.
 */
package com.meldenor.app.ui.screens.downloads

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.meldenor.app.downloads.QueuedDownload

public class QueuedDownloadItemContent(
    private val items: List<QueuedDownload>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        val download = items[i]
        QueuedDownloadRow(download)
    }
}
