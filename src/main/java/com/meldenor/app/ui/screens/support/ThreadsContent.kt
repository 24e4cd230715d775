/*
 * Builds the composable for each index of the lazy thread list. Each thread is drawn as a row, and
 * its click handler comes from openThread.
 */
package com.meldenor.app.ui.screens.support

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.meldenor.app.data.api.dto.SupportThreadItemDto

internal fun threadsContent(items: List<SupportThreadItemDto>, onOpenThread: (Int, String) -> Unit): @Composable() (LazyItemScope.(index: Int) -> Unit) = { index ->
        val t = items[index]
        // A tap opens the thread by userId and name.
        ThreadRow(t, openThread(onOpenThread, t))
    }
