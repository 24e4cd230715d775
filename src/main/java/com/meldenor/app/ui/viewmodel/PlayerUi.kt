/*
 * Screen state for the player: loading flag, loaded episode, or error message.
 */
package com.meldenor.app.ui.viewmodel

import com.meldenor.app.data.api.dto.EpisodeDetailResponse

data class PlayerUi(
    val loading: Boolean = true,
    val episode: EpisodeDetailResponse? = null,
    val error: String? = null,
)
