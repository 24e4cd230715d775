/*
 * Turns a tap on a thread into a no-argument callback that passes its userId and name.
 */
package com.meldenor.app.ui.screens.support

import com.meldenor.app.data.api.dto.SupportThreadItemDto

internal fun openThread(onOpenThread: (Int, String) -> Unit, thread: SupportThreadItemDto): () -> Unit = {
    onOpenThread.invoke(thread.userId, thread.name)
}
