/*
 * Shows the home tab from HomeViewModel's state: a spinner while loading, an error message with a
 * retry that calls load, or, when ready, a top bar with category chips over either the feed or a
 * category grid. The selected category comes from a separate flow, so switching chips changes only
 * what sits under the top bar. The feed is built by homeScreenLazyList as a hero item followed by
 * one item per row. A lifecycle observer calls refreshIfStale on each resume.
 */
package com.meldenor.app.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import com.meldenor.app.data.api.dto.CategoryFilterDto
import com.meldenor.app.data.api.dto.HomeResponse
import com.meldenor.app.data.api.dto.RowDto
import com.meldenor.app.ui.components.Logo
import com.meldenor.app.ui.components.StatusBarSpacer
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Dimens
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink800
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.White
import com.meldenor.app.ui.viewmodel.CategoryUi
import com.meldenor.app.ui.viewmodel.HomeUi
import com.meldenor.app.ui.viewmodel.HomeViewModel

/**
 * Home: a top bar with the category chips above either the home feed (hero carousel plus rows)
 * or the grid of the selected category.
 */
@Composable
fun HomeScreen(
    onItemClick: (Int) -> Unit,
    onPlay: (episodeId: Int, resumeMs: Long) -> Unit,
    onShowAll: (rowId: Int, title: String) -> Unit,
    onShowHistory: () -> Unit,
    model: HomeViewModel = viewModel(),
) {
    val ui by model.state.collectAsState()
    // Category state is collected apart from the feed state, so a category change does not replace
    // the loaded feed.
    val cat by model.category.collectAsState()
    val lifecycleOwner = LocalLifecycleOwner.current
    // Each return to the screen reloads the feed quietly when the last load is old enough.
    DisposableEffect(lifecycleOwner) {
        // Only ON_RESUME is acted on; every other lifecycle event is ignored.
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) model.refreshIfStale() }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The effect is keyed on lifecycleOwner, so a new owner disposes this registration and
        // registers a fresh observer. Its dispose result is built from the same owner and
        // observer.
        HomeScreenOnDispose(lifecycleOwner, observer)
    }

    Box(Modifier.fillMaxSize().background(Ink800), contentAlignment = Alignment.TopStart) {
        when (val st = ui) {
            is HomeUi.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Red500)
            }
            is HomeUi.Error -> Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(st.message, color = Ink100, fontSize = 14.sp, fontFamily = Cairo)
                Spacer(Modifier.height(16.dp))
                Text("إعادة المحاولة", color = White, fontSize = 14.sp, fontWeight = FontWeight.W700, fontFamily = Cairo,
                    modifier = Modifier.clickable(onClick = model::load).padding(12.dp))
            }
            is HomeUi.Ready -> Column(Modifier.fillMaxSize()) {
                // The chips come from the loaded feed data, while the highlighted key comes from
                // the category state.
                TopBar(st.data.categoryFilters, cat.key, model::selectCategory)
                // Any key other than "all" swaps the feed for the category grid.
                if (cat.key != "all") CategoryGrid(cat, onItemClick)
                else LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp),
                    content = HomeScreenLazyList(st.data, onItemClick, onShowHistory, onShowAll, onPlay))
            }
        }
    }
}

/** The feed: the hero carousel, then one item per row. */
internal fun homeScreenLazyList(
    data: HomeResponse,
    onItemClick: (Int) -> Unit,
    onShowHistory: () -> Unit,
    onShowAll: (Int, String) -> Unit,
    onResumeEpisode: (Int, Long) -> Unit,
    scope: LazyListScope,
) {
    // The hero carousel is a single item with the fixed key "hero", placed before every row.
    val hero = HomeHeroItem(data, onItemClick)
    scope.item(key = "hero") { hero(this) }
    val row = HomeContentItemContent(data.rows, onShowHistory, onShowAll, onItemClick, onResumeEpisode)
    // The item count is data.rows.size, which matches the bound HomeContentItemContent needs. Keys
    // are "row-" plus the row id, so two rows sharing an id would clash.
    scope.items(
        data.rows.size,
        key = HomeContentIndexedKey({ _, dto -> "row-${(dto as RowDto).id}" }, data.rows),
        contentType = HomeContentNoContentType(data.rows),
    ) { index -> row(this, index) }
}

@Composable
private fun TopBar(categories: List<CategoryFilterDto>, selectedKey: String, onSelectCategory: (String) -> Unit) {
    Column(Modifier.fillMaxWidth().background(Ink800)) {
        StatusBarSpacer()
        Row(Modifier.fillMaxWidth().height(Dimens.TopBarHeight).padding(horizontal = Dimens.PageHorizontal), verticalAlignment = Alignment.CenterVertically) {
            Logo()
        }
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CategoryChipItem(categories, selectedKey, onSelectCategory)
        }
        Spacer(Modifier.height(8.dp))
    }
}

/** The selected category's titles in a three-column grid, with an ad slot after them. */
@Composable
private fun CategoryGrid(cat: CategoryUi, onItemClick: (Int) -> Unit) {
    // Loading is checked first, so an error is shown only once loading has finished.
    when {
        cat.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Red500)
        }
        cat.error != null -> Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
            Text(cat.error, color = Ink100, fontSize = 14.sp, fontFamily = Cairo)
        }
        else -> {
            val items = cat.items
            val cell = CategoryGridItemContent(items, onItemClick)
            // The grid has three fixed columns and each title spans one cell. The ad item spans
            // maxLineSpan, so it takes a full row of its own; for example, 7 titles fill rows of
            // 3, 3 and 1, and the ad sits on the next row.
            LazyVerticalGrid(GridCells.Fixed(3), Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                items(
                    items.size,
                    key = CategoryGridItemKey({ it.id }, items),
                    span = CategoryGridItemSpan({ _, _ -> GridItemSpan(1) }, items),
                    contentType = CategoryGridContentType(CategoryGridNoContentType, items),
                ) { index -> cell(this, index) }
                item(span = { GridItemSpan(maxLineSpan) }, content = homeAdGridItem)
            }
        }
    }
}
