/*
 * Turns a key function that takes a thread into an index-only key lookup for the thread list.
 */
package com.meldenor.app.ui.screens.support

import com.meldenor.app.data.api.dto.SupportThreadItemDto

internal fun threadsKey(
    items: List<SupportThreadItemDto>,
    key: (item: SupportThreadItemDto) -> Any
): (index: Int) -> Any = { index ->
        key(items[index])
    }
