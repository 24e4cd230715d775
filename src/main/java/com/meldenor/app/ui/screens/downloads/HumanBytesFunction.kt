package com.meldenor.app.ui.screens.downloads

/**
 * Wraps humanBytesOf as a Function1 so it can be passed as a value.
 */
private object HumanBytesFunction : kotlin.jvm.functions.Function1<Long, String> {

    override fun invoke(p1: Long): String {
        return humanBytesOf(p1)
    }
}
