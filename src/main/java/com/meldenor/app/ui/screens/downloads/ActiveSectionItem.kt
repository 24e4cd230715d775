/*
 * Draws the active downloads section header, with its count read from the held downloads UI state.
 */
package com.meldenor.app.ui.screens.downloads

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.viewmodel.DownloadsUi

internal class ActiveSectionItem(private val state: State<DownloadsUi>) {
    @Composable
    fun LazyItemScope.Content() {
        SectionHeader(
            color = Red500,
            label = "قيد التحميل",
            count = state.value.active.size,
        )
    }
}
