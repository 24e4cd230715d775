package com.meldenor.app.notifications

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * ForegroundLoop — حلقة «تعمل فقط والتطبيق في المقدّمة».
 *
 *   - [onForeground] يُستدعى كلّما عاد التطبيق إلى المقدّمة، ويبدأ جوباً يستدعي [tick] كل [periodMs].
 *   - [onBackground] يُستدعى كلّما غادر التطبيق المقدّمة، ويُوقف الجوب.
 *   - أخطاء [tick] تُبتلع ولا توقف الحلقة.
 */
class ForegroundLoop(
    private val scope: CoroutineScope,
    private val periodMs: Long,
    /** هل يعمل الـtick فوراً ثم ينتظر periodMs (true) أم ينتظر أولاً ثم يعمل (false)؟ */
    private val tickFirst: Boolean = false,
    private val tick: suspend () -> Unit,
) {
    private var job: Job? = null

    @Synchronized
    fun onForeground() {
        // Repeated foreground calls while a loop is running return early, so only one loop ticks
        // at a time.
        if (job?.isActive == true) return
        job = scope.launch {
            while (isActive) {
                if (tickFirst) {
                    // Cancellation still stops the loop at the next delay or isActive check.
                    runCatching { tick() }
                    delay(periodMs)
                } else {
                    delay(periodMs)
                    runCatching { tick() }
                }
            }
        }
    }

    @Synchronized
    fun onBackground() {
        job?.cancel()
        // Clearing the job lets the next onForeground start a fresh loop.
        job = null
    }

    val running: Boolean
        @Synchronized get() = job?.isActive == true
}
