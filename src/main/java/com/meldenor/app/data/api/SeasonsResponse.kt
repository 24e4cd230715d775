/*
 * Holds the season list from the seasons endpoint; a missing field decodes as an empty list.
 */
package com.meldenor.app.data.api

import com.meldenor.app.data.api.dto.SeasonDto
import kotlinx.serialization.Serializable

@Serializable
data class SeasonsResponse(val seasons: List<SeasonDto> = emptyList())
