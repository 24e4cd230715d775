package com.meldenor.app.debug

import android.util.Log

/** The app's log lines, through the platform log. */
object DebugLog {
    fun i(tag: String, msg: String) { Log.i(tag, msg) }
    fun w(tag: String, msg: String) { Log.w(tag, msg) }
    fun e(tag: String, msg: String) { Log.e(tag, msg) }
}
