/*
 * Draws the completed downloads section header, counting the finished items held in the downloads
 * UI state.
 */
package com.meldenor.app.ui.screens.downloads

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.meldenor.app.ui.theme.Green
import com.meldenor.app.ui.viewmodel.DownloadsUi

internal class CompletedSectionItem(private val state: State<DownloadsUi>) {
    @Composable
    fun LazyItemScope.Content() {
        SectionHeader(
            color = Green,
            label = "اكتملت",
            count = state.value.items.size,
            hasActiveRow = true,
        )
    }
}
