/*
 * Gives the chat list a content type lookup that returns null for every index.
 */
package com.meldenor.app.ui.screens.support

import com.meldenor.app.data.api.dto.SupportMessageDto

internal fun chatItemsIndexedContentType(items: List<SupportMessageDto>): (index: Int) -> Any? = { index ->
        items[index]
        null
    }
