/*
 * Draws the paused downloads section header, counting the paused entries from the downloads UI
 * state.
 */
package com.meldenor.app.ui.screens.downloads

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import com.meldenor.app.ui.viewmodel.DownloadsUi

internal class PausedSectionItem(private val state: State<DownloadsUi>) {
    @Composable
    fun LazyItemScope.Content() {
        SectionHeader(
            color = Color(0xFFE8B84A),
            label = "متوقفة مؤقتاً",
            count = state.value.paused.size,
            hasActiveRow = state.value.active.isNotEmpty(),
        )
    }
}
