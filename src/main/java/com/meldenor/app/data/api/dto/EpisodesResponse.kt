package com.meldenor.app.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Episodes of one season; a missing "episodes" key decodes to an empty list.
 */
@Serializable
data class EpisodesResponse(
    val episodes: List<EpisodeListItemDto> = emptyList(),
)
