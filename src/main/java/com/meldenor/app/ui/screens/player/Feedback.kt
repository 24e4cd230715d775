/*
 * Pairs a message with a FeedbackKind and a hold time, defaulting to 1500 ms.
 */
package com.meldenor.app.ui.screens.player

data class Feedback(
    val message: String,
    val kind: FeedbackKind,
    val holdMs: Long = 1500L,
)
