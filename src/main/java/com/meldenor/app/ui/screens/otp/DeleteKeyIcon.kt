/*
 * Defines a stored composable lambda that draws the "close" AppIcon at 18dp in White.
 */
package com.meldenor.app.ui.screens.otp

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.theme.White

internal val deleteKeyIcon: @Composable () -> Unit = { AppIcon("close", 18.dp, White, 2f) }
