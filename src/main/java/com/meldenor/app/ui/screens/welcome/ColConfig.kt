/*
 * Bundles an integer direction with a duration and start offset in milliseconds.
 */
package com.meldenor.app.ui.screens.welcome

internal data class ColConfig(
    val durationMs: Int,
    val direction: Int,
    val startOffsetMs: Int
)
