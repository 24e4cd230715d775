/*
 * Draws the hero section and routes both its play and more actions to the one item-click callback.
 */
package com.meldenor.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.meldenor.app.data.api.dto.HomeResponse

internal class HomeHeroItem(
    private val data: HomeResponse,
    private val onItemClick: (Int) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        // A non-empty heroes list wins; otherwise the single hero is used, or an empty list if it
        // is null.
        val heroes =
            if (data.heroes.isNotEmpty()) data.heroes
            else listOfNotNull(data.hero)
        HeroSection(
            heroes = heroes,
            onPlay = { onItemClick(it) },
            onMore = { onItemClick(it) }
        )
    }
}
