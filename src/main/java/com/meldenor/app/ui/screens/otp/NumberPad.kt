/*
 * Draws a four-row digit keypad and reports each key to the caller: digits go to onDigit and the
 * delete key goes to onDelete. The pad keeps no state of its own, so the caller owns the code
 * string and decides what a key press does to it. When enabled is false, every key stops taking
 * clicks but stays on screen.
 */
package com.meldenor.app.ui.screens.otp

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.SpaceGrotesk
import com.meldenor.app.ui.theme.White

/** On-screen digit keys for the code: 1–9, then an empty slot, 0 and the delete key. */
@Composable
internal fun NumberPad(onDigit: (Char) -> Unit, onDelete: () -> Unit, enabled: Boolean = true) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each string is one row and each character one key, so all four rows hold exactly three
        // equal-weight cells; the space and '<' characters are markers, not labels.
        listOf("123", "456", "789", " 0<").forEach { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                row.forEach { key ->
                    // The blank slot keeps 0 under 8 without being a key.
                    val keyModifier = Modifier.weight(1f).height(52.dp).clip(RoundedCornerShape(12.dp))
                    // A space gives an empty cell with no background or click, '<' gives the
                    // delete key, and any other character is sent to onDigit as typed, for example
                    // '7' becomes onDigit('7').
                    when (key) {
                        ' ' -> Box(keyModifier)
                        '<' -> Box(keyModifier.clickable(enabled = enabled, onClick = onDelete), contentAlignment = Alignment.Center) { deleteKeyIcon() }
                        else -> Box(
                            keyModifier.background(Ink600).clickable(enabled = enabled) { onDigit(key) },
                            contentAlignment = Alignment.Center,
                        ) { Text(key.toString(), color = White, fontSize = 22.sp, fontWeight = FontWeight.W600, fontFamily = SpaceGrotesk) }
                    }
                }
            }
        }
    }
}
