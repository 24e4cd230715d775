package com.meldenor.app.notifications

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

/**
 * Process-wide foreground tracker and loop registry. Lives for the process; only writes the foreground flag
 * and emits lifecycle events through [ForegroundLoop]s.
 */
object AppForeground {
    /**
     * Volatile so any thread reads the latest flag. It is written only from the main-thread
     * lifecycle callbacks.
     */
    @Volatile
    var visible: Boolean = false
        private set

    private val loops: MutableList<ForegroundLoop> = mutableListOf()
    /**
     * This flag is not locked. It is only read and set inside runnables posted to the main looper.
     */
    private var observing = false

    /** Register [loop] for lifecycle callbacks; fires on the main thread if already foregrounded. */
    fun attach(loop: ForegroundLoop) {
        synchronized(loops) { loops += loop }
        // Observer registration is posted to the main thread, so attach can be called from any
        // thread.
        Handler(Looper.getMainLooper()).post {
            observeOnce()
            if (visible) loop.onForeground()
        }
    }

    private fun observeOnce() {
        if (observing) return
        observing = true
        // Bridges process-wide start/stop into the foreground flag and every registered loop.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                visible = true
                snapshot().forEach { it.onForeground() }
            }

            override fun onStop(owner: LifecycleOwner) {
                visible = false
                snapshot().forEach { it.onBackground() }
            }
        })
    }

    /**
     * The copy is taken under the lock, so callbacks run outside it and a concurrent attach cannot
     * disturb the iteration.
     */
    internal fun snapshot(): List<ForegroundLoop> = synchronized(loops) { loops.toList() }
}
