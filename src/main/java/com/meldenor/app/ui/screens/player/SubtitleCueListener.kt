package com.meldenor.app.ui.screens.player

import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.State
import androidx.media3.common.Player
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.ui.SubtitleView

/**
 * Routes subtitle cues to the [SubtitleView] found under [hostView],
 * sending an empty list while [currentHidden] is true.
 */
class SubtitleCueListener(
    private val hostView: View,
    private val currentHidden: State<Boolean>,
) : Player.Listener {
    override fun onCues(cueGroup: CueGroup) {
        // Cues are dropped when no SubtitleView exists under the host.
        val sv = findSubtitleView(hostView) ?: return
        // An empty list clears any cue already on screen while hidden.
        val cues: List<Cue> = if (currentHidden.value) emptyList() else cueGroup.cues
        sv.setCues(cues)
    }
}

/** The first [SubtitleView] at or under [view], or null. */
fun findSubtitleView(view: View): SubtitleView? = when (view) {
    is SubtitleView -> view
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findSubtitleView(view.getChildAt(it)) }
    else -> null
}
