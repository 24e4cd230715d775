package com.meldenor.app.ui.screens.player

import androidx.media3.common.TrackGroup

/** One quality rung the stream offers. */
data class VideoQuality(
    val label: String,
    val bandwidthKbps: Int,
    val groupMediaTrackGroup: TrackGroup,
    val trackIndex: Int,
)
