package com.meldenor.app.ui.screens.player

import androidx.media3.common.TrackGroup

/**
 * A usable audio rendition. [groupMediaTrackGroup] + [trackIndex] is the Media3 selection handle.
 */
data class AudioTrack(
    val label: String,
    val language: String?,
    val groupMediaTrackGroup: TrackGroup,
    val trackIndex: Int,
    val mime: String? = null,
    val channels: Int = 0,
) {
    /**
     * True when [mime] passes [isSafeAudioMime].
     */
    val decodable: Boolean get() = isSafeAudioMime(mime)
}
