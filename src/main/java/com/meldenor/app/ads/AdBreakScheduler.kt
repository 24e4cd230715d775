package com.meldenor.app.ads

/**
 * Pure streaming logic (no Android deps): counts *watched* time, warns the
 * viewer [noticeSeconds] ahead of a break, and either fires the break or
 * reschedules it.
 *
 * Rules:
 *  - first notice fires at [firstMs] of watched time, then every
 *    [intervalMs];
 *  - within [tailMs] of the end of the video → break skipped silently;
 *  - break shown → full interval again; no break shown → retry
 *    at +[retryMs].
 *
 * Only ticks while playing count toward the next break.
 */
internal class AdBreakScheduler(
    private val firstMs: Long,
    private val intervalMs: Long,
    private val noticeSeconds: Int = 5,
    private val tailMs: Long = 90_000L,
    private val retryMs: Long = 5 * 60_000L,
) {
    /**
     * Idle covers every tick that needs nothing from the caller, including pauses, skipped breaks
     * and ticks where interruption isn't allowed.
     */
    sealed interface Step {
        data object Idle : Step
        /** Break is coming in [secondsLeft] seconds. */
        data class Notice(val secondsLeft: Int) : Step
        /** Notice over — launch the ad slot now, then call [breakEnded]. */
        data object Start : Step
    }

    private var watched = 0L          // ms of watched playback
    private var breaksShown = 0
    private var noticeLeft = 0        // seconds of notice left; 0 = not in notice

    val untilNextMs: Long get() = (target() - watched).coerceAtLeast(0)
    val everyMs: Long get() = intervalMs

    /**
     * The first break waits firstMs of watched time; each later one waits intervalMs counted from
     * the last reset.
     */
    private fun target(): Long = if (breaksShown == 0) firstMs else intervalMs

    /**
     * One tick.
     * [playing] = the viewer is actually watching (only then the counter
     * runs); [durationMs] = 0 when the length isn't known.
     */
    fun tick(playing: Boolean, positionMs: Long, durationMs: Long, canInterrupt: Boolean, tickMs: Long = 1000): Step {
        // Watched time grows before the notice check, so it keeps running during a notice too.
        if (playing) watched += tickMs

        if (noticeLeft > 0) {
            // Interruption isn't allowed, so the notice is dropped. Watched time is still past the
            // threshold, so a new full notice starts on the next playing tick where interruption
            // is allowed.
            if (!canInterrupt) { noticeLeft = 0; return Step.Idle }
            // counts down while the viewer watches, freezes on pause -
            // a paused player doesn't lose its notice
            if (playing) noticeLeft--
            return if (noticeLeft <= 0) Step.Start else Step.Notice(noticeLeft)
        }

        // The notice starts noticeSeconds before the target so Start lands on it. With a target of
        // 600000 and 5 seconds, the notice begins at 595000 watched ms.
        if (watched < target() - noticeSeconds * 1000L) return Step.Idle
        if (!playing || !canInterrupt) return Step.Idle

        // near the end: skip the break and move on
        if (durationMs > 0 && durationMs - positionMs < tailMs) {
            // A skipped break counts as shown, so the next one waits a full intervalMs.
            breaksShown++
            watched = 0L
            return Step.Idle
        }

        noticeLeft = noticeSeconds
        // With no notice time, the break starts at once.
        return if (noticeSeconds <= 0) Step.Start else Step.Notice(noticeLeft)
    }

    /** Result of the break creative (only matters for the retry schedule). */
    fun breakEnded(shown: Boolean) {
        noticeLeft = 0
        if (shown) {
            breaksShown++
            watched = 0L      // full interval from zero
        } else {
            // The next notice comes after about retryMs more of watching. With a target of 600000
            // and retryMs of 300000, watched becomes 300000, so the notice comes back at 595000.
            watched = target() - retryMs
        }
    }

    fun cancelNotice() { noticeLeft = 0 }
}
