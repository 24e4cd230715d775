/*
 * Builds the app's font families from bundled font resources and a Material 3 Typography on top of
 * them. The weighted helper registers a variable font file once per weight and pairs each
 * FontWeight with a matching weight-axis variation, so one file renders at several distinct
 * weights. Every style in TopTypography uses Cairo, while Anton, SpaceGrotesk and DisplayNumeric
 * are not referenced by it.
 */
package com.meldenor.app.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.meldenor.app.R

// Cairo (body) + Anton (display) + Space Grotesk (numerics). The variable
// fonts get an explicit weight variation so each weight selects its axis value.
private fun weighted(resId: Int, weight: FontWeight) =
    Font(resId, weight, variationSettings = FontVariation.Settings(
        FontVariation.weight(weight.weight)))

/**
 * Registers W400 through W900 from one variable file, with nothing below W400, so lighter weight
 * requests resolve to a registered weight through Compose's font matching.
 */
val Cairo = FontFamily(
    weighted(R.font.cairo_variable, FontWeight.W400),
    weighted(R.font.cairo_variable, FontWeight.W500),
    weighted(R.font.cairo_variable, FontWeight.W600),
    weighted(R.font.cairo_variable, FontWeight.W700),
    weighted(R.font.cairo_variable, FontWeight.W800),
    weighted(R.font.cairo_variable, FontWeight.W900),
)

/**
 * Only one static face at W400 is registered, so any other weight requested of this family is
 * served from this same face.
 */
val Anton = FontFamily(Font(R.font.anton_regular, FontWeight.W400))

/**
 * The same variable file is registered at W400, W500 and W700 only, so W600 is not an exact match
 * here.
 */
val SpaceGrotesk = FontFamily(
    weighted(R.font.space_grotesk_variable, FontWeight.W400),
    weighted(R.font.space_grotesk_variable, FontWeight.W500),
    weighted(R.font.space_grotesk_variable, FontWeight.W700),
)

// Anton together with Space Grotesk weights in one family.
val DisplayNumeric = FontFamily(
    Font(R.font.anton_regular, FontWeight.W400),
    weighted(R.font.space_grotesk_variable, FontWeight.W400),
    weighted(R.font.space_grotesk_variable, FontWeight.W700),
)

/**
 * Display and headline styles use W900 with negative letter spacing that widens with size, for
 * example displayLarge at 56sp with -2sp. Title, body and label styles step down to 10sp, and the
 * styles not listed here keep the Material 3 defaults.
 */
val TopTypography = Typography(
    displayLarge = TextStyle(fontFamily = Cairo, fontWeight = FontWeight.W900, fontSize = 56.sp, letterSpacing = (-2).sp),
    displayMedium = TextStyle(fontFamily = Cairo, fontWeight = FontWeight.W900, fontSize = 38.sp, letterSpacing = (-1.5).sp),
    headlineLarge = TextStyle(fontFamily = Cairo, fontWeight = FontWeight.W900, fontSize = 34.sp, letterSpacing = (-1.5).sp),
    headlineMedium = TextStyle(fontFamily = Cairo, fontWeight = FontWeight.W900, fontSize = 28.sp, letterSpacing = (-1).sp),
    titleLarge = TextStyle(fontFamily = Cairo, fontWeight = FontWeight.W800, fontSize = 18.sp, letterSpacing = (-0.5).sp),
    titleMedium = TextStyle(fontFamily = Cairo, fontWeight = FontWeight.W800, fontSize = 14.sp),
    titleSmall = TextStyle(fontFamily = Cairo, fontWeight = FontWeight.W700, fontSize = 12.sp),
    bodyLarge = TextStyle(fontFamily = Cairo, fontWeight = FontWeight.W400, fontSize = 14.sp),
    bodyMedium = TextStyle(fontFamily = Cairo, fontWeight = FontWeight.W400, fontSize = 13.sp),
    bodySmall = TextStyle(fontFamily = Cairo, fontWeight = FontWeight.W400, fontSize = 11.sp),
    labelLarge = TextStyle(fontFamily = Cairo, fontWeight = FontWeight.W700, fontSize = 12.sp),
    labelMedium = TextStyle(fontFamily = Cairo, fontWeight = FontWeight.W700, fontSize = 11.sp),
    labelSmall = TextStyle(fontFamily = Cairo, fontWeight = FontWeight.W700, fontSize = 10.sp),
)
