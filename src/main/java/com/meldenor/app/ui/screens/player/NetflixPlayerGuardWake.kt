package com.meldenor.app.ui.screens.player

import kotlinx.coroutines.channels.Channel

/** Suspends until the next guard-wake signal arrives on [guardWake]. */
internal suspend fun awaitGuardWake(guardWake: Channel<Unit>) {
    // Waits indefinitely for one signal and throws if the channel is closed first.
    guardWake.receive()
}
