/*
 * Lists the two kinds a Feedback can carry: Instant and Working.
 */
package com.meldenor.app.ui.screens.player

enum class FeedbackKind { Instant, Working }
