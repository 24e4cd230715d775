/*
 * Draws a section header: a bold title stacked over an uppercased English subtitle at the start,
 * and, when enabled, a tappable label-plus-chevron link at the end that calls the caller's
 * callback.
 */
package com.meldenor.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.SpaceGrotesk
import com.meldenor.app.ui.theme.White

/**
 * showAll alone decides whether the link is drawn; a null onShowAll still shows it, but tapping
 * does nothing.
 */
@Composable
fun RowHeader(
    title: String,
    titleEn: String,
    modifier: Modifier = Modifier,
    showAll: Boolean = true,
    onShowAll: (() -> Unit)? = null
) {
    // SpaceBetween pushes the titles and the link to opposite ends, and Bottom alignment lines the
    // link up with the subtitle line.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 0.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Bottom
    ) {
        Column(horizontalAlignment = Alignment.Start) {
            Text(text = title, color = White, fontSize = 18.sp, fontWeight = FontWeight.W900, fontFamily = Cairo)
            // Kotlin's uppercase() is locale-invariant, so the subtitle casing does not depend on
            // the device locale.
            Text(text = titleEn.uppercase(), color = Ink200, fontSize = 10.sp, fontWeight = FontWeight.W500, fontFamily = SpaceGrotesk)
        }
        if (showAll) {
            // The click target covers the label, the spacer and the chevron together.
            Row(
                modifier = Modifier.clickable { onShowAll?.invoke() },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = "عرض الكل", color = Ink100, fontSize = 11.sp, fontWeight = FontWeight.W600, fontFamily = Cairo)
                Spacer(modifier = Modifier.width(2.dp))
                AppIcon(name = "chevron", size = 12.dp, color = Ink100, strokeWidth = 2.5f)
            }
        }
    }
}
