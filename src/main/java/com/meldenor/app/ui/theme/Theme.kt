/*
 * Builds the app's root theme from three parts: a dark Material 3 color scheme mapped from the
 * Color.kt palette, TopShapes and TopTypography. Right-to-left layout is forced for every
 * composable inside it.
 */
package com.meldenor.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

// ---- پالت تیره با تک‌آکسانت قرمز ----
private val TopColors = darkColorScheme(
    primary = Red500,
    onPrimary = White,
    primaryContainer = Red900,
    onPrimaryContainer = White,
    secondary = Gold,
    onSecondary = Ink900,
    background = Ink800,
    onBackground = White,
    surface = Ink600,
    onSurface = White,
    surfaceVariant = Ink500,
    onSurfaceVariant = Ink100,
    error = Red500,
    onError = White,
    outline = Ink400,
    outlineVariant = Ink300,
)

/**
 * ریشهٔ تم — همه‌جا RTL.
 */
@Composable
fun TopCinemaTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = TopColors,
        shapes = TopShapes,
        typography = TopTypography,
    ) {
        // Provided inside MaterialTheme, so all content lays out RTL regardless of the device
        // locale, unless a nested provider sets LocalLayoutDirection again.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            content()
        }
    }
}
