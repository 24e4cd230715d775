package com.meldenor.app.ui.screens.player

/** Counts playback stalls and decides when to drop to a lower quality. */
class PlaybackRecovery {
    private val stalls = ArrayDeque<Long>()
    private var ready = false
    private var ignoreUntil = 0L
    private var nextDropAt = 0L

    fun sourceChanged() {
        ready = false
        stalls.clear()
    }

    fun seek(nowMs: Long) {
        // A seek causes its own buffering; give the new position time to reach
        // steady playback before treating another buffer as a quality signal.
        ignoreUntil = nowMs + 5_000
        stalls.clear()
    }

    fun ready(nowMs: Long) {
        // Only the first ready after a source change starts the 3 s grace. maxOf keeps any longer
        // post-seek window intact.
        if (!ready) ignoreUntil = maxOf(ignoreUntil, nowMs + 3_000)
        ready = true
    }

    /**
     * Example: stalls at 0, 20 and 40 s return true on the third. The next drop can come no
     * earlier than 70 s.
     */
    fun shouldLower(nowMs: Long, automatic: Boolean, lowerAvailable: Boolean): Boolean {
        if (!automatic || !lowerAvailable) {
            stalls.clear()
            return false
        }
        // Ignore startup, the grace period after a seek and the cooldown after a
        // drop. Then require several stalls within a minute before changing the
        // quality.
        if (!ready || nowMs < ignoreUntil || nowMs < nextDropAt) return false

        while (stalls.isNotEmpty() && nowMs - stalls.first() > 60_000) stalls.removeFirst()
        stalls.addLast(nowMs)
        if (stalls.size < 3) return false

        stalls.clear()
        nextDropAt = nowMs + 30_000
        return true
    }
}
