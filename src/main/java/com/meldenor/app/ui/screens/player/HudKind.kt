package com.meldenor.app.ui.screens.player

/**
 * Private, so it can be used only inside this file.
 */
private enum class HudKind { Brightness, Volume }
