/*
 * Draws a full-size hero background from a backdrop URL, falling back to the poster URL, and
 * paints a solid Ink600 box when the resolved URL is null.
 */
package com.meldenor.app.ui.screens.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import com.meldenor.app.data.api.dto.HeroDto
import com.meldenor.app.ui.components.resolvePosterUrl
import com.meldenor.app.ui.theme.Ink600

// Hero background: the backdrop (or poster as fallback), or a plain fill when no image is available.
internal val heroBackdrop: @Composable (HeroDto) -> Unit = { h ->
    val url = resolvePosterUrl(h.backdropUrl ?: h.posterUrl)
    if (url != null) {
        // Crop keeps the aspect ratio and trims overflow, and the null description marks the image
        // as decorative to accessibility services.
        AsyncImage(
            model = url,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
    } else {
        // Filling max size here keeps the same footprint as the image branch.
        Box(Modifier.fillMaxSize().background(Ink600))
    }
}
