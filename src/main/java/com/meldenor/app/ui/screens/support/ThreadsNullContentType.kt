/*
 * Gives every thread row the same content type, null.
 */
package com.meldenor.app.ui.screens.support

import com.meldenor.app.data.api.dto.SupportThreadItemDto

internal val threadsNullContentType: (item: SupportThreadItemDto) -> Nothing? = { null }
