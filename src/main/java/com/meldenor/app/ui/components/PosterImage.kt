package com.meldenor.app.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.data.api.proceduralPosterFor

/** Null or blank → null; a path without a scheme is taken relative to the API's base URL. */
fun resolvePosterUrl(url: String?): String? {
    val u = url?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    return if (u.startsWith("http://") || u.startsWith("https://")) u
    else ApiClient.baseUrl.trimEnd('/') + "/" + u.trimStart('/')
}

/** A network image that draws nothing when [url] is null. */
@Composable
fun AppAsyncImage(
    url: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
) {
    val resolved = resolvePosterUrl(url) ?: return
    AsyncImage(model = resolved, contentDescription = contentDescription, modifier = modifier, contentScale = contentScale)
}

/**
 * A poster: the procedural poster for [posterId], with the network image over it when [imageUrl]
 * is given, so the card is never empty while the image loads or when it fails.
 */
@Composable
fun PosterImage(
    posterId: String,
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 6.dp,
    showTitle: Boolean = false,
    imageUrl: String? = null,
    imageDescription: String? = null,
) {
    Box(modifier.clip(RoundedCornerShape(cornerRadius))) {
        ProceduralPoster(proceduralPosterFor(posterId, imageDescription ?: ""), Modifier.fillMaxSize(), cornerRadius, showTitle)
        AppAsyncImage(imageUrl, imageDescription, Modifier.fillMaxSize())
    }
}
