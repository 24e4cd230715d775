/*
 * Renders one dropdown item per stream quality, highest height first, each labelled with its
 * height and a "p" suffix. The selected height is drawn in red with a heavier weight. Picking an
 * item closes the menu through the shared open state and then reports that height.
 */
package com.meldenor.app.ui.screens.player

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.meldenor.app.data.api.dto.StreamQualityDto
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.White

class StreamQualityMenu(
    private val streamQualities: List<StreamQualityDto>,
    private val selectedStreamHeight: Int?,
    private val onPickStreamHeight: (Int) -> Unit,
    private val open: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        val sorted = streamQualities.sortedByDescending { it.height }
        for (dto in sorted) {
            // A null selection highlights nothing, and every item whose height equals the
            // selection is highlighted.
            val isSelected = selectedStreamHeight != null && dto.height == selectedStreamHeight
            // Keyed on the callback and dto, so the lambda is rebuilt only when either changes.
            val onClick = remember(onPickStreamHeight, dto) {
                {
                    // The menu is closed before the height is reported.
                    open.value = false
                    onPickStreamHeight(dto.height)
                }
            }
            DropdownMenuItem(
                text = {
                    Text(
                        text = "${dto.height}p",
                        color = if (isSelected) Red500 else White,
                        fontSize = 13.sp,
                        fontWeight = if (isSelected) FontWeight.W900 else FontWeight.W600,
                        fontFamily = Cairo
                    )
                },
                onClick = onClick,
            )
        }
    }
}
