/*
 * Builds a single-line dark text input with a label above it, an optional icon on each side, and a
 * rounded bordered row that turns red with a glow shadow when active. AppTextField holds no text
 * state of its own. The caller owns value and receives every edit through onValueChange, so the
 * field shows only what the caller passes back. Focus comes from an interaction source shared with
 * the inner BasicTextField, and it drives the border colour and the shadow. PasswordField wraps
 * AppTextField and keeps only a remembered visibility flag, which the trailing icon toggles to
 * switch the masking transformation.
 */
package com.meldenor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink400
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.RedGlow
import com.meldenor.app.ui.theme.SpaceGrotesk
import com.meldenor.app.ui.theme.White

/**
 * AppTextField — outlined dark input
 */
@Composable
fun AppTextField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    leadingIcon: String? = null,
    trailingIcon: String? = null,
    onTrailingClick: (() -> Unit)? = null,
    placeholder: String = "",
    keyboardType: KeyboardType = KeyboardType.Text,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    ltr: Boolean = false,
    forceActive: Boolean = false,
) {
    // Remembered so the same source survives recompositions. It is handed to BasicTextField below,
    // and the focus events reported there are what this composable observes.
    val interactionSource = remember { MutableInteractionSource() }
    // True while the inner text field holds focus; any change triggers a recomposition of this
    // function.
    val isFocused by interactionSource.collectIsFocusedAsState()

    // Show red border and glow when focused or forceActive
    val active = isFocused || forceActive

    // Example: an unfocused field with forceActive = false gets Ink400. Tapping it makes isFocused
    // true, so the border switches to Red500 and the RedGlow shadow below is added.
    val borderColor = if (active) Red500 else Ink400
    // Both side icons use this one tint whatever the active state.
    val iconTint = Ink100

    // fillMaxWidth is chained onto the caller's modifier, so the column fills its parent's width
    // even when no modifier is passed. In the input row below, the shadow is applied before clip
    // so the clipping does not cut it off. Padding comes last, so the background and border span
    // the full 50dp row and only the children are inset.
    Column(modifier = modifier.fillMaxWidth()) {
        // Label
        Text(
            text       = label,
            fontFamily = Cairo,
            fontWeight = FontWeight.W700,
            fontSize   = 11.sp,
            color      = Ink100,
            modifier   = Modifier.padding(bottom = 6.dp)
        )

        // Input row — shadow when active
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .then(
                    if (active) Modifier.shadow(
                        elevation  = 8.dp,
                        shape      = RoundedCornerShape(10.dp),
                        ambientColor = RedGlow,
                        spotColor    = RedGlow,
                    ) else Modifier
                )
                .clip(RoundedCornerShape(10.dp))
                .background(Ink600)
                .border(1.dp, borderColor, RoundedCornerShape(10.dp))
                .padding(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Leading icon
            if (leadingIcon != null) {
                // Emitted before the weighted text box, so it sits at the start edge of the row in
                // the surrounding layout direction, which means the right edge on an RTL screen.
                AppIcon(leadingIcon, 18.dp, iconTint, 1.8f)
            }

            // Text field
            Box(modifier = Modifier.weight(1f)) {
                // Latin-script fields use SpaceGrotesk and others use Cairo. The same family is
                // also given to the placeholder so the hint matches the typed text.
                val fontFamily = if (ltr) SpaceGrotesk else Cairo

                // Kept as a lambda so the same field can be emitted either inside the LTR provider
                // or directly, without repeating its arguments.
                val content: @Composable () -> Unit = {
                    BasicTextField(
                        value              = value,
                        onValueChange      = onValueChange,
                        modifier           = Modifier.fillMaxWidth(),
                        textStyle          = TextStyle(
                            fontFamily = fontFamily,
                            fontWeight = FontWeight.W500,
                            fontSize   = 14.sp,
                            color      = White
                        ),
                        keyboardOptions    = KeyboardOptions(keyboardType = keyboardType),
                        visualTransformation = visualTransformation,
                        interactionSource  = interactionSource,
                        cursorBrush        = SolidColor(Red500),
                        singleLine         = true,
                        decorationBox      = { inner ->
                            if (value.isEmpty() && placeholder.isNotEmpty()) {
                                // Shown only while value is empty and a placeholder was given, at
                                // 60% alpha of the label colour. inner() is still drawn after it
                                // so the cursor stays visible, and the hint disappears with the
                                // first typed character.
                                Text(
                                    placeholder,
                                    fontFamily = fontFamily,
                                    fontSize   = 14.sp,
                                    color      = Ink100.copy(alpha = 0.6f),
                                )
                            }
                            inner()
                        }
                    )
                }

                // Force left-to-right layout only for ltr fields
                if (ltr) {
                    // Overrides layout direction for the text field alone. The row and its icons
                    // keep the surrounding direction, so on an RTL screen the icons stay mirrored
                    // while the text and cursor run left to right.
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                        content()
                    }
                } else {
                    // Here the field inherits the ambient layout direction, so RTL screens get
                    // right-aligned text.
                    content()
                }
            }

            // Trailing icon (eye toggle)
            if (trailingIcon != null) {
                // The 20dp box is slightly larger than the 18dp icon. The rounded clip and click
                // handler are added only when onTrailingClick is non-null, so without it the icon
                // is purely decorative.
                Box(
                    modifier = Modifier
                        .size(20.dp)
                        .then(
                            if (onTrailingClick != null) Modifier.clip(RoundedCornerShape(4.dp)).clickable { onTrailingClick() } else Modifier
                        )
                ) {
                    // Drawn with the same size, tint and stroke value as the leading icon, so both
                    // sides match.
                    AppIcon(trailingIcon, 18.dp, iconTint, 1.8f)
                }
            }
        }
    }
}

/**
 * PasswordField — with eye toggle
 */
@Composable
fun PasswordField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    ltr: Boolean = false,
) {
    // Starts false, so the password is masked at first. Because the flag is remembered per
    // composition, it resets to masked whenever PasswordField leaves and re-enters the
    // composition.
    var visible by remember { mutableStateOf(false) }
    // Always laid out LTR regardless of the caller's ltr, which also leaves the red active border
    // to focus alone; the eye icon flips visible, which swaps masking on and off.
    AppTextField(
        label               = label,
        value               = value,
        onValueChange       = onValueChange,
        modifier            = modifier,
        leadingIcon         = "lock",
        trailingIcon        = "eye",
        onTrailingClick     = { visible = !visible },
        placeholder         = "\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022",
        keyboardType        = KeyboardType.Password,
        visualTransformation = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
        ltr                 = true,
        forceActive         = false,
    )
}
