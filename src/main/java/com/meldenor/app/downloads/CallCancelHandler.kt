package com.meldenor.app.downloads

import okhttp3.Call

// Cancels the HTTP call; any failure while cancelling is ignored.
internal class CallCancelHandler(private val call: Call) : (Throwable?) -> Unit {
    /**
     * The cause is ignored, so every invocation cancels the call.
     */
    override fun invoke(cause: Throwable?) { runCatching { call.cancel() } }
}
