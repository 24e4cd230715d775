/*
 * Turns a key function taking index and message into an index-only key lookup for the chat list.
 */
package com.meldenor.app.ui.screens.support

import com.meldenor.app.data.api.dto.SupportMessageDto

internal fun chatItemsIndexedKey(
    items: List<SupportMessageDto>,
    key: (index: Int, item: SupportMessageDto) -> Any
): (index: Int) -> Any = { index ->
        key(index, items[index])
    }
