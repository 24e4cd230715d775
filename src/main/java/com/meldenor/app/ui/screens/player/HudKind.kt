package com.meldenor.app.ui.screens.player

/**
 * Which level a HUD bar shows.
 */
internal enum class HudKind { Brightness, Volume }
