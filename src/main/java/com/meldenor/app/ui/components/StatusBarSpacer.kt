/*
 * Provides an empty spacer as tall as the top status bar inset, so content placed below it clears
 * the status bar; caller modifiers apply first.
 */
package com.meldenor.app.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun StatusBarSpacer(modifier: Modifier = Modifier) {
    Spacer(modifier = modifier.windowInsetsTopHeight(WindowInsets.statusBars))
}
