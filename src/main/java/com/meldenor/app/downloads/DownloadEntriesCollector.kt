package com.meldenor.app.downloads

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

// Decodes the stored download map and emits its entries, newest first.
// A missing or unreadable map yields an empty list.
internal class DownloadEntriesCollector(
    private val collector: FlowCollector<List<DownloadEntry>>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val list = value[DownloadsManager.keyMap]?.let {
            // A map that fails to decode is treated like an absent one, so the list empties
            // instead of the flow failing.
            runCatching {
                DownloadsManager.json
                    .decodeFromString(DownloadsManager.mapSerializer, it)
                    .values
                    .sortedByDescending { e -> e.createdAt }
            }.getOrElse { emptyList() }
        } ?: emptyList()
        // Emits on every preferences change, even when only other keys changed.
        collector.emit(list)
    }
}
