/*
 * Draws the app's wordmark image at a chosen height, with a content description.
 */
package com.meldenor.app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.meldenor.app.R

@Composable
fun Logo(size: Dp = 22.dp) {
    // The height is 1.1 times the given size, so the default 22 dp gives 24.2 dp.
    Image(
        painterResource(R.drawable.kovi_wordmark),
        "KOVI",
        modifier = Modifier.height(size * 1.1f),
    )
}
