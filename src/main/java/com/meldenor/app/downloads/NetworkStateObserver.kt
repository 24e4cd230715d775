/*
 * Suspends while passing every NetworkMonitor.isOnline value, in emission order, to
 * NetworkStateCollector.
 */
package com.meldenor.app.downloads

internal suspend fun observeNetworkState() {
    NetworkMonitor.isOnline.collect(NetworkStateCollector)
}
