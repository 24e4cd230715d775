package com.meldenor.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import com.meldenor.app.data.api.dto.HomeResponse

internal class HomeHeroItem(
    private val data: HomeResponse,
    private val onItemClick: (Int) -> Unit
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // Prefers the heroes list. Falls back to the single hero, or to an empty list when that is
        // also null.
        val heroes =
            if (data.heroes.isNotEmpty()) data.heroes
            else listOfNotNull(data.hero)
        // Play and detail both go through onItemClick.
        HeroSection(
            items = heroes,
            onPlayClick = { onItemClick(it) },
            onDetailClick = { onItemClick(it) }
        )
    }
}
