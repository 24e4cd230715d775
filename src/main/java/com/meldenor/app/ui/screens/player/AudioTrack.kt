package com.meldenor.app.ui.screens.player

import androidx.media3.common.MimeTypes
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

/** Audio formats phones decode without trouble; an unknown type is left to the player. */
private val SAFE_AUDIO_MIMES = setOf(
    MimeTypes.AUDIO_AAC, MimeTypes.AUDIO_MPEG, MimeTypes.AUDIO_OPUS, MimeTypes.AUDIO_VORBIS,
    MimeTypes.AUDIO_FLAC, MimeTypes.AUDIO_RAW,
)

fun isSafeAudioMime(mime: String?): Boolean = mime == null || mime in SAFE_AUDIO_MIMES
