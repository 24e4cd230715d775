/*
 * Renders the TV home screen from the HomeViewModel state: a spinner while loading, an error
 * message with a retry chip, or the loaded content. Loaded content puts a top bar of navigation
 * tabs and category chips above one of two views. If the category key is "all" it shows the feed,
 * a rotating hero above content rows; for any other key it shows a grid for that category.
 * TvHomeContent creates one FocusRequester, passes it to the hero's watch button and to the first
 * card of each row or of the grid, and requests focus on it once. Every focusable element here
 * tracks its own focus through a private MutableInteractionSource and turns off the default
 * indication, so its restyling when focused is the only focus feedback.
 */
package com.meldenor.app.ui.screens.tv

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.meldenor.app.data.api.dto.CategoryFilterDto
import com.meldenor.app.data.api.dto.HeroDto
import com.meldenor.app.data.api.dto.HomeResponse
import com.meldenor.app.data.api.toModel
import com.meldenor.app.data.models.ContentRow
import com.meldenor.app.data.models.RowItem
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.components.Logo
import com.meldenor.app.ui.components.PosterImage
import com.meldenor.app.ui.theme.Dimens
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink400
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Ink800
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.White
import com.meldenor.app.ui.viewmodel.CategoryUi
import com.meldenor.app.ui.viewmodel.HomeUi
import com.meldenor.app.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.delay

/**
 * TV homepage: a fixed top bar with tabs and category chips, above either the home feed
 * (hero carousel plus rows) or the grid of the selected category.
 */
@Composable
fun TvHomeScreen(
    onItemClick: (Int) -> Unit,
    onResumeEpisode: (Int, Long) -> Unit,
    onNavigate: (TvTab) -> Unit,
    model: HomeViewModel = viewModel(),
) {
    // The home response and the category state are collected separately, so a category change
    // recomposes with the new CategoryUi while the loaded response stays in st.data.
    val ui by model.state.collectAsState()
    val cat by model.category.collectAsState()

    Box(Modifier.fillMaxSize().background(Ink800), contentAlignment = Alignment.TopStart) {
        // Binding the state to st lets the smart cast expose message and data inside each branch.
        when (val st = ui) {
            is HomeUi.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Red500)
            }
            is HomeUi.Error -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(st.message, color = Ink100, fontSize = 17.sp, fontFamily = Cairo)
                    Spacer(Modifier.height(16.dp))
                    // Retry calls model.load. The chip is passed selected = true, so it shows red
                    // unless it has focus.
                    TvChip("إعادة المحاولة", true, model::load)
                }
            }
            is HomeUi.Ready -> TvHomeContent(
                response = st.data,
                cat = cat,
                onCategory = model::selectCategory,
                onItemClick = onItemClick,
                onResumeEpisode = onResumeEpisode,
                onNavigate = onNavigate,
            )
        }
    }
}

/**
 * Chooses what sits below the top bar. It derives the hero list and the filter list from the
 * response, then routes item clicks. Continue-watching items resume an episode, and all other
 * items open by numeric id.
 */
@Composable
private fun TvHomeContent(
    response: HomeResponse,
    cat: CategoryUi,
    onCategory: (String) -> Unit,
    onItemClick: (Int) -> Unit,
    onResumeEpisode: (Int, Long) -> Unit,
    onNavigate: (TvTab) -> Unit,
) {
    // The heroes list is used when it is non-empty; otherwise the single hero is used.
    // listOfNotNull yields an empty list when hero is also null, and then no hero item is added.
    val heroes = if (response.heroes.isNotEmpty()) response.heroes else listOfNotNull(response.hero)
    // When the response has no categoryFilters, each plain category label becomes a filter with
    // key "all", so tapping any of those chips calls onCategory("all").
    val filters = response.categoryFilters.ifEmpty { response.categories.map { CategoryFilterDto("all", it) } }
    // remember keeps the same requester across recompositions, so the one-time focus request
    // targets whatever node holds it on first composition.
    val firstRequester = remember { FocusRequester() }
    // Initial focus; the requester may not be attached yet, so a failure is ignored.
    LaunchedEffect(Unit) { runCatching { firstRequester.requestFocus() } }

    Column(Modifier.fillMaxSize()) {
        TvTopBar(filters, cat.key, onCategory, onNavigate)
        // Any key other than "all" replaces the whole feed with the category grid.
        if (cat.key != "all") {
            // An id that is not an integer makes the lambda return early, so the click does
            // nothing.
            TvCategoryGrid(cat, firstRequester) { onItemClick(it.id.toIntOrNull() ?: return@TvCategoryGrid) }
        } else {
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 40.dp)) {
                // The hero is keyed "hero" and only added when there is at least one, which TvHero
                // needs because it indexes into the list.
                if (heroes.isNotEmpty()) item(key = "hero") { TvHero(heroes, firstRequester, onItemClick) }
                // The key joins the index and the title, so two rows with the same title still get
                // distinct keys.
                itemsIndexed(response.rows, key = { index, row -> "tv-row-$index-${row.title}" }) { _, row ->
                    val modelRow = row.toModel()
                    TvRow(modelRow, firstRequester) { item ->
                        if (modelRow.continueWatching && item.episodeId != null) {
                            onResumeEpisode(item.episodeId, item.progressSeconds * 1000L)
                        } else {
                            // Otherwise the item opens by its id, with the same silent drop for
                            // non-numeric ids.
                            onItemClick(item.id.toIntOrNull() ?: return@TvRow)
                        }
                    }
                }
            }
        }
    }
}

/** Focusable pill used for the category chips and the retry button. */
@Composable
internal fun TvChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // A dedicated interaction source lets the chip read its own focus state. Passing it to
    // clickable with a null indication removes the default ripple.
    val source = remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    // Focused = white ground with dark text.
    Text(
        text = label,
        color = when {
            // Focus is checked before selection, so a focused chip reads dark on white even when
            // it is the selected one.
            focused -> Ink800
            selected -> White
            else -> Ink100
        },
        fontSize = 14.sp,
        fontWeight = if (selected || focused) FontWeight.W800 else FontWeight.W600,
        fontFamily = Cairo,
        modifier = Modifier
            .clip(RoundedCornerShape(100))
            .background(
                when {
                    focused -> White
                    selected -> Red500
                    else -> Ink600
                }
            )
            .clickable(source, null, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 7.dp),
    )
}

/**
 * Shows one hero at a time with a 600 ms crossfade, two scrims and a text panel. A timer advances
 * through the list every nine seconds. The watch button reports the id of the hero shown when it
 * is clicked.
 */
@Composable
internal fun TvHero(
    heroes: List<HeroDto>,
    firstRequester: FocusRequester,
    onWatch: (Int) -> Unit,
) {
    // Keyed on heroes.size, so the index resets to 0 whenever the list length changes.
    var index by remember(heroes.size) { mutableIntStateOf(0) }
    // coerceIn keeps a stale index within range. With an empty list, lastIndex is -1 and coerceIn
    // would throw, so callers pass at least one hero.
    val current = heroes[index.coerceIn(0, heroes.lastIndex)]
    // The effect restarts when the size changes and starts no timer for zero or one hero.
    LaunchedEffect(heroes.size) {
        if (heroes.size <= 1) return@LaunchedEffect
        while (true) {
            delay(9_000)
            // Advances with wraparound: with three heroes the index goes 0, 1, 2, 0, one step
            // every 9 s.
            index = (index + 1) % heroes.size
        }
    }
    Box(Modifier.fillMaxWidth().height(Dimens.HeroHomeHeight)) {
        Crossfade(targetState = current, animationSpec = tween(600), label = "tv-hero") { hero ->
            heroBackdrop(hero)
        }
        // Scrims that keep the text panel readable over the backdrop.
        Box(
            Modifier.fillMaxSize().background(
                Brush.horizontalGradient(
                    0f to Color.Transparent,
                    0.5f to Color(0xB3000000),
                    1f to Color(0xF50A0A0B),
                ),
            ),
        )
        // The second scrim darkens the top edge and fades into Ink800 at the bottom, so the hero
        // blends into the rows below it.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    0f to Color(0x66000000),
                    0.55f to Color.Transparent,
                    1f to Ink800,
                ),
            ),
        )
        // The text panel is capped at 520 dp and centred vertically at the start edge, over the
        // darker side of the horizontal scrim.
        Column(
            Modifier
                .align(Alignment.CenterStart)
                .width(520.dp)
                .padding(horizontal = Dimens.PageHorizontal),
        ) {
            Text(
                current.titleAr,
                color = White,
                fontSize = 36.sp,
                fontWeight = FontWeight.W900,
                fontFamily = Cairo,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                current.year?.let {
                    Text(it.toString(), color = Ink100, fontSize = 14.sp, fontFamily = com.meldenor.app.ui.theme.SpaceGrotesk)
                }
                current.rating?.let {
                    // The rating is formatted to one decimal in the default locale, so 8.46 shows
                    // as "8.5".
                    Text("\u2605 ${"%.1f".format(it)}", color = Red500, fontSize = 14.sp, fontWeight = FontWeight.W800, fontFamily = com.meldenor.app.ui.theme.SpaceGrotesk)
                }
                if (current.genres.isNotEmpty()) {
                    // At most three genres are shown, joined by a middle dot.
                    Text(current.genres.take(3).joinToString(" \u00b7 "), color = Ink100, fontSize = 14.sp, fontFamily = Cairo)
                }
            }
            // isNullOrBlank also smart-casts description to non-null for the Text below. The
            // spacer is skipped with the text, so no gap is left.
            if (!current.description.isNullOrBlank()) {
                Spacer(Modifier.height(10.dp))
                Text(
                    current.description,
                    color = Ink100,
                    fontSize = 15.sp,
                    lineHeight = 24.sp,
                    fontFamily = Cairo,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.height(16.dp))
            // The watch button holds firstRequester, so the initial focus request can land on it.
            // It reads current.id at click time, so it opens the hero shown at that moment.
            TvPrimaryButton("شاهد الآن", modifier = Modifier.focusRequester(firstRequester), onClick = { onWatch(current.id) })
        }
    }
}

/**
 * Draws a titled horizontal list of poster cards. firstItemFocus, when given, is attached to the
 * card at index 0 only.
 */
@Composable
internal fun TvRow(
    row: ContentRow,
    firstItemFocus: FocusRequester?,
    onItemClick: (RowItem) -> Unit,
) {
    // An empty row draws nothing, not even its title.
    if (row.items.isEmpty()) return
    Column(Modifier.padding(top = 26.dp)) {
        Text(
            row.title,
            color = White,
            fontSize = 19.sp,
            fontWeight = FontWeight.W800,
            fontFamily = Cairo,
            modifier = Modifier.padding(horizontal = Dimens.PageHorizontal),
        )
        Spacer(Modifier.height(12.dp))
        LazyRow(
            contentPadding = PaddingValues(horizontal = Dimens.PageHorizontal),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Each key is the item id followed by the row title. The wide continue-watching card
            // is used when the row is flagged or the item itself has progress.
            itemsIndexed(row.items, key = { _, item -> "${item.id}${row.title}" }) { index, item ->
                TvPosterCard(
                    item = item,
                    continueWatching = row.continueWatching || item.progress != null,
                    modifier = if (index == 0 && firstItemFocus != null) Modifier.focusRequester(firstItemFocus) else Modifier,
                    onClick = { onItemClick(item) },
                )
            }
        }
    }
}

/**
 * Poster card used by the rows and the category grid; it scales up and gets a white ring
 * when focused. The scale is applied in graphicsLayer, so it doesn't change layout.
 */
@Composable
internal fun TvPosterCard(
    item: RowItem,
    continueWatching: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Focus comes from this card's own interaction source and drives the scale, the ring and the
    // title style below.
    val source = remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    // Scale animates to 1.09 over 150 ms, so a 100 dp poster draws about 109 dp wide. Its layout
    // slot stays 100 dp, so neighbours do not shift.
    val scale by animateFloatAsState(if (focused) 1.09f else 1f, tween(150), label = "tv_card")
    // Width and height switch together, so the card uses either the continue-watching size or the
    // standard size, never a mix.
    val width = if (continueWatching) Dimens.PosterContinueW else Dimens.PosterStdW
    val height = if (continueWatching) Dimens.PosterContinueH else Dimens.PosterStdH
    Column(modifier.width(width), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            Modifier
                .size(width, height)
                .graphicsLayer {
                    // graphicsLayer comes before clip and border, so the rounded clip and the
                    // focus ring scale with the poster.
                    scaleX = scale
                    scaleY = scale
                }
                .clip(RoundedCornerShape(10.dp))
                .then(if (focused) Modifier.border(3.dp, White, RoundedCornerShape(10.dp)) else Modifier)
                .clickable(source, null, onClick = onClick),
        ) {
            PosterImage(item.posterId, Modifier.fillMaxSize(), 10.dp, false, item.posterUrl, item.title)
            // Badges appear only on standard cards, and blank badge strings are skipped.
            if (!continueWatching) {
                item.badge?.takeIf { it.isNotBlank() }?.let { badge ->
                    Box(
                        Modifier
                            .align(Alignment.TopEnd)
                            .padding(7.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(Red500)
                            .padding(horizontal = 7.dp, vertical = 3.dp),
                    ) {
                        Text(
                            badge,
                            color = White,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.W800,
                            fontFamily = Cairo,
                        )
                    }
                }
            }
            // The progress bar appears only for progress above zero. The fill is clamped to 0..1,
            // so 0.4 fills 40% of the width and 1.7 fills all of it.
            item.progress?.takeIf { it > 0f }?.let { progress ->
                Box(Modifier.align(Alignment.BottomStart).fillMaxWidth().height(4.dp).background(Color(0x66FFFFFF))) {
                    Box(
                        Modifier
                            .fillMaxWidth(progress.coerceIn(0f, 1f))
                            .height(4.dp)
                            .background(Red500),
                    )
                }
            }
        }
        Spacer(Modifier.height(7.dp))
        // The title is outside the scaled box, so it does not grow with focus; it turns white and
        // bold instead.
        Text(
            item.title,
            color = if (focused) White else Ink400,
            fontSize = 13.sp,
            fontWeight = if (focused) FontWeight.W800 else FontWeight.W600,
            fontFamily = Cairo,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Branches are checked in order: loading, then error, then empty, then items. So a load in
 * progress hides any error, and an error hides any items.
 */
@Composable
private fun TvCategoryGrid(
    ui: CategoryUi,
    firstRequester: FocusRequester,
    onItemClick: (RowItem) -> Unit,
) {
    when {
        ui.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Red500)
        }
        // ui.error is smart-cast to non-null here because the branch condition checked it.
        ui.error != null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(ui.error, color = Ink100, fontSize = 16.sp, fontFamily = Cairo)
        }
        ui.items.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("لا عناوين في هذا التصنيف بعد.", color = Ink100, fontSize = 16.sp, fontFamily = Cairo)
        }
        else -> LazyVerticalGrid(
            columns = GridCells.Adaptive(Dimens.PosterStdW + 14.dp),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = Dimens.PageHorizontal, top = 12.dp, end = Dimens.PageHorizontal, bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Columns are adaptive, with a minimum cell width of the standard poster width plus 14
            // dp. Cells are keyed by item id, and only the first cell gets the shared focus
            // requester.
            itemsIndexed(ui.items, key = { _, item -> item.id }) { index, item ->
                TvPosterCard(item, false, if (index == 0) Modifier.focusRequester(firstRequester) else Modifier) { onItemClick(item) }
            }
        }
    }
}

/**
 * Lays out the logo and four navigation tabs, each mapped to a fixed TvTab. A chip row follows, in
 * which the chip whose key equals selectedKey is drawn selected.
 */
@Composable
private fun TvTopBar(
    categories: List<CategoryFilterDto>,
    selectedKey: String,
    onCategory: (String) -> Unit,
    onNavigate: (TvTab) -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .background(Ink800)
            .padding(horizontal = Dimens.PageHorizontal, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Logo(size = 26.dp)
        Spacer(Modifier.width(10.dp))
        TvIconTab("search", "بحث") { onNavigate(TvTab.Search) }
        TvIconTab("bookmark", "قائمتي") { onNavigate(TvTab.Watchlist) }
        TvIconTab("download", "تنزيلاتي") { onNavigate(TvTab.Downloads) }
        TvIconTab("user", "حسابي") { onNavigate(TvTab.Account) }
        Spacer(Modifier.width(18.dp))
        // Category chips scroll horizontally on their own.
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Keys join key and label, since fallback filters all share the key "all" and only the
            // label tells them apart.
            items(categories, key = { "${it.key}${it.label}" }) { category ->
                TvChip(
                    label = category.label,
                    selected = category.key == selectedKey,
                ) { onCategory(category.key) }
            }
        }
    }
}

/**
 * A pill with an icon and a label. Unfocused, it is transparent with a 1 dp Ink600 outline.
 * Focused, it is solid white with dark icon and text and no outline.
 */
@Composable
private fun TvIconTab(
    icon: String,
    label: String,
    onClick: () -> Unit,
) {
    // The tab's own interaction source supplies its focus state; clickable gets a null indication,
    // so there is no ripple.
    val source = remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    Row(
        Modifier
            .clip(RoundedCornerShape(100))
            .background(if (focused) White else Color.Transparent)
            .border(if (focused) 0.dp else 1.dp, if (focused) Color.Transparent else Ink600, RoundedCornerShape(100))
            .clickable(source, null, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(icon, size = 15.dp, color = if (focused) Ink800 else Ink100, strokeWidth = 2f)
        Spacer(Modifier.width(7.dp))
        Text(
            label,
            color = if (focused) Ink800 else Ink100,
            fontSize = 14.sp,
            fontWeight = FontWeight.W700,
            fontFamily = Cairo,
        )
    }
}

/**
 * The red call-to-action button with a play icon; the caller's modifier comes first so a focus
 * requester attaches to the outer node.
 */
@Composable
private fun TvPrimaryButton(
    label: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Focus read from this source flips the ground from red to white and the icon and text from
    // white to dark.
    val source = remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    // Focused = white ground with dark text and a white 2dp ring.
    Row(
        modifier
            .clip(RoundedCornerShape(10.dp))
            .background(if (focused) White else Red500)
            .border(2.dp, if (focused) White else Color.Transparent, RoundedCornerShape(10.dp))
            .clickable(source, null, onClick = onClick)
            .padding(horizontal = 26.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon("play", size = 16.dp, color = if (focused) Ink800 else White, strokeWidth = 2f)
        Spacer(Modifier.width(9.dp))
        Text(
            label,
            color = if (focused) Ink800 else White,
            fontSize = 17.sp,
            fontWeight = FontWeight.W900,
            fontFamily = Cairo,
        )
    }
}
