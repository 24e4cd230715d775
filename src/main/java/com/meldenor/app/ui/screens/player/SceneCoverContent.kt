package com.meldenor.app.ui.screens.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.meldenor.app.playback.SceneGuard

/**
 * Scene cover for the last covered scene, with the time remaining until
 * the scene ends.
 */
class SceneCoverContent(
    private val lastCover: MutableState<SceneGuard.Scene?>,
    private val position: MutableLongState,
) {
    @Composable
    fun AnimatedVisibilityScope.Content() {
        val cover = lastCover.value
        if (cover != null) {
            // Goes negative once position passes endMs; e.g. endMs 90_000 at position 85_500 gives
            // 4_500.
            val remainingMs = cover.endMs - position.longValue
            SceneCover(scene = cover, remainingMs = remainingMs)
        }
    }
}
