package com.meldenor.app.ui.screens.downloads

import com.meldenor.app.downloads.humanBytes

/**
 * Wraps humanBytes as a Function1 so it can be passed as a value.
 */
internal object HumanBytesFunction : kotlin.jvm.functions.Function1<Long, String> {

    override fun invoke(bytes: Long): String {
        return humanBytes(bytes)
    }
}
