package com.meldenor.app.ui.screens.downloads

import androidx.compose.runtime.MutableState

/**
 * Click action that writes this series id into the shared selection state.
 */
private class SeriesSelectAction(private val seriesId: Int, private val selectedSeriesId: MutableState<Int?>) :
    () -> Unit {
    override fun invoke() {
        selectedSeriesId.value = seriesId
    }
}

/** Opens a series folder: its episodes replace the folders until the selection is cleared. */
internal fun seriesFolderToggle(seriesId: Int, selectedSeriesId: MutableState<Int?>): () -> Unit =
    SeriesSelectAction(seriesId, selectedSeriesId)
