/*
 * Shows a feedback toast inside an animated-visibility scope, driven by a shared, nullable message
 * state.
 */
package com.meldenor.app.ui.screens.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class FeedbackToastContent(
    private val feedbackMessage: MutableState<Feedback?>,
) {
    @Composable
    fun AnimatedVisibilityScope.Content() {
        // A null message draws nothing.
        feedbackMessage.value?.let { f ->
            FeedbackToast(f)
        }
    }
}
