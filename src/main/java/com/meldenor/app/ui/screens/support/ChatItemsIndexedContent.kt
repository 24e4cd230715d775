/*
 * Builds the composable for each index of the lazy chat list, drawing every message as a bubble
 * with a date separator above it when the day changes.
 */
package com.meldenor.app.ui.screens.support

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.meldenor.app.data.api.dto.SupportMessageDto
import com.meldenor.app.ui.viewmodel.SupportChatUi

/**
 * The previous message is read from the live state's messages, not from items. At index 0 there is
 * no previous message, so the first bubble always gets a separator.
 */
internal fun chatItemsIndexedContent(items: List<SupportMessageDto>, stateDelegate: State<SupportChatUi>): @Composable() (LazyItemScope.(index: Int) -> Unit) = { index ->
        val dto = items[index]
        val chatState = stateDelegate.value
        // Date separator whenever the day changes from the previous message.
        val prev = chatState.messages.getOrNull(index - 1)
        MessageBubbleRow(dto, prev == null || dayOf(prev.createdAt) != dayOf(dto.createdAt))
    }
