/*
 * Orders stream qualities by height, tallest first; equal heights compare as equal.
 */
package com.meldenor.app.downloads

import com.meldenor.app.data.api.dto.StreamQualityDto

internal class HeightDescendingComparator : Comparator<StreamQualityDto> {
    override fun compare(a: StreamQualityDto, b: StreamQualityDto) = b.height.compareTo(a.height)
}
