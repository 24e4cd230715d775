/*
 * Reacts to each emitted network value: false auto-pauses active downloads, true auto-resumes
 * downloads paused for the network.
 */
package com.meldenor.app.downloads

import kotlinx.coroutines.flow.FlowCollector

internal object NetworkStateCollector : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (!value) {
            DownloadsManager.autoPauseActiveForNetwork()
        } else {
            DownloadsManager.autoResumePausedForNetwork()
        }
    }
}
