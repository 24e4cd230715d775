package com.meldenor.app.ui.screens.player

import androidx.media3.common.TrackGroup

/** One caption/subtitle track the video offers. */
data class TextTrack(
    val label: String,
    val language: String?,
    val isExternal: Boolean,
    val groupMediaTrackGroup: TrackGroup,
    val trackIndex: Int,
)
