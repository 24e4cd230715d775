/*
 * Turns each preferences snapshot into a list of download entries by passing it through the
 * decoding collector.
 */
package com.meldenor.app.downloads

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class DownloadEntriesFlow(
    private val flow: Flow<Preferences>
) : Flow<List<DownloadEntry>> {
    override suspend fun collect(collector: FlowCollector<List<DownloadEntry>>) {
        flow.collect(DownloadEntriesCollector(collector))
    }
}
