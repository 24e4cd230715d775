package com.meldenor.app.playback

import com.meldenor.app.data.api.dto.SceneDto

/**
 * Decides whether the intro plays: only when the episode has scenes and playback starts near the
 * beginning.
 */
object CleanIntro {

    /** Latest start position at which the intro still plays. */
    const val MAX_RESUME_MS = 10_000L

    /**
     * A start at exactly MAX_RESUME_MS or later skips the intro.
     */
    fun shouldPlay(scenes: List<SceneDto>, startMs: Long): Boolean =
        scenes.isNotEmpty() && startMs < MAX_RESUME_MS
}
