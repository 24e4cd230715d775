package com.meldenor.app.downloads

import java.util.concurrent.CancellationException

/**
 * Signals that a pause was requested.
 *
 * Subclasses CancellationException so it propagates through suspending
 * calls like a cancellation. Carries a reason string for the catch site.
 */
internal class PauseRequested(val reason: String) :
    CancellationException("pause:$reason")
