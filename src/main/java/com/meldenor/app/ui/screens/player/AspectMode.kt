package com.meldenor.app.ui.screens.player

/**
 * A selectable video aspect mode with its display label and hint.
 */
data class AspectMode(val id: Int, val label: String, val hint: String)
