/*
 * Turns a content type function that takes a thread into an index lookup, fetching the thread from
 * items when called.
 */
package com.meldenor.app.ui.screens.support

import com.meldenor.app.data.api.dto.SupportThreadItemDto

internal fun threadsContentType(
    items: List<SupportThreadItemDto>,
    contentType: (item: SupportThreadItemDto) -> Any?
): (index: Int) -> Any? = { index ->
        contentType(items[index])
    }
