/*
 * Renders a TV search screen entirely from SearchViewModel state: each edit in the query box goes
 * back through setQuery, and the screen recomposes from the collected state. That state selects
 * one of three bodies: a spinner while loading with nothing to show, an empty state with an
 * optional suggestion that calls submit, or an adaptive grid of result cards that report the
 * clicked id through onItemClick. Each interactive piece (search box, buttons, cards) owns its own
 * MutableInteractionSource, and its focused flag drives that piece's highlight, so D-pad focus is
 * the only visual cue. The search box is asked for focus once when the screen enters composition.
 */
package com.meldenor.app.ui.screens.tv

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
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.meldenor.app.data.api.dto.SearchResultDto
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.components.PosterImage
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Dimens
import com.meldenor.app.ui.theme.SpaceGrotesk
import com.meldenor.app.ui.theme.Gold
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink400
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Ink800
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.White
import com.meldenor.app.ui.viewmodel.SearchViewModel

/**
 * TV search screen: query box, the parsed-query chips, a status line,
 * and either a results grid or an empty state with a suggestion.
 */
@Composable
fun TvSearchScreen(
    onItemClick: (Int) -> Unit,
    onBack: () -> Unit,
    model: SearchViewModel = viewModel(),
) {
    // Every emission of the view model's state recomposes the screen, and all branches below read
    // from this one snapshot.
    val state by model.state.collectAsState()
    val boxFocus = remember { FocusRequester() }

    // Focus the search box on entry. Guarded, since it may race the
    // box composing.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once when the screen enters composition, not on each state
        // change. A failed request is dropped with no retry, which leaves focus wherever the
        // system puts it.
        runCatching { boxFocus.requestFocus() }
    }
    // The 56dp horizontal padding applies to the whole screen, so the header, chips, status line
    // and grid all share the same left and right edges.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Ink800)
            .padding(horizontal = 56.dp, vertical = 26.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // ── Title, search box, back ────────────────────────────
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "بحث",
                color = White,
                fontSize = 26.sp,
                fontWeight = FontWeight.W900,
                fontFamily = Cairo,
            )
            Spacer(Modifier.width(20.dp))
            // weight(1f) gives the box whatever row width the title and back button leave. The box
            // keeps no text of its own: its value is always state.query, and each keystroke
            // reaches the model through setQuery before it shows.
            TvSearchBox(
                query = state.query,
                onQueryChange = model::setQuery,
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(boxFocus),
            )
            Spacer(Modifier.width(14.dp))
            // The "back" icon name is passed through to AppIcon, and the button only calls onBack
            // and never touches the query.
            TvPlainButton("رجوع", "back", onClick = onBack)
        }

        // What the parser understood from the query.
        val chips = state.understood?.chips() ?: emptyList()
        // A null understood and an empty chip list are treated alike: the whole row, including its
        // top spacer, is left out.
        if (chips.isNotEmpty()) {
            Spacer(Modifier.height(12.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("يبحث في:", color = Ink400, fontSize = 13.sp, fontFamily = Cairo)
                chips.forEach { chip ->
                    Text(
                        chip,
                        modifier = Modifier
                            .clip(RoundedCornerShape(100))
                            .background(Red500.copy(alpha = 0.25f))
                            .border(1.dp, Red500.copy(alpha = 0.5f), RoundedCornerShape(100))
                            .padding(horizontal = 12.dp, vertical = 3.dp),
                        color = White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.W700,
                        fontFamily = Cairo,
                    )
                }
            }
        }
        Spacer(Modifier.height(14.dp))

        // Status line above the results.
        val count = when {
            // The first matching branch wins, so order matters. "Searching" shows only while
            // nothing is on screen, and a reload over old results falls through to the browse,
            // relaxed or count text. If browse and relaxed are both true, the browse text wins.
            // With 12 results and neither flag set, the line reads "12 نتيجة".
            state.loading && state.results.isEmpty() -> "جارٍ البحث…"
            state.browse -> "الأعلى تقييماً في KOVI"
            state.relaxed -> "لم نجد تطابقاً كاملاً — هذه الأقرب"
            state.results.isNotEmpty() -> "${state.results.size} نتيجة"
            else -> ""
        }
        Text(count, color = Ink400, fontSize = 13.sp, fontFamily = Cairo)
        Spacer(Modifier.height(10.dp))

        when {
            // This is the same test as the status line's first branch, so the spinner and the
            // "searching" text always appear together. While loading over existing results, the
            // old grid stays visible.
            state.loading && state.results.isEmpty() -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Red500)
                }
            }
            // This is reached only when not loading, or when loading has already produced results,
            // so an empty list here means a finished search, or no search at all yet.
            state.results.isEmpty() -> {
                // Top-aligned and stacked, not centred.
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    Column(horizontalAlignment = Alignment.Start) {
                        // isBlank sends whitespace-only queries to the "type to search" prompt
                        // rather than "no results for", even though the placeholder in the box is
                        // hidden for them.
                        Text(
                            if (state.query.isBlank()) "اكتب للبحث"
                            else "لا نتائج لـ «${state.query}»",
                            color = White,
                            fontSize = 19.sp,
                            fontWeight = FontWeight.W800,
                            fontFamily = Cairo,
                        )
                        // "Did you mean", shown when there is a suggestion.
                        state.suggestion?.let { suggested ->
                            Spacer(Modifier.height(12.dp))
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text("هل تقصد ", color = Ink100, fontSize = 16.sp, fontFamily = Cairo)
                                // Tapping the suggestion hands it to model.submit rather than
                                // setQuery, so it goes through the view model's submit path, not
                                // the per-keystroke one.
                                TvPlainButton(
                                    "«$suggested»",
                                    "search",
                                    onClick = { model.submit(suggested) },
                                )
                            }
                        }
                        Spacer(Modifier.height(16.dp))
                        // The hint stays below the suggestion whether or not a suggestion is
                        // shown.
                        Text(
                            "جرّب اسم الممثل، أو نوعاً وسنة — «أفلام رعب 2016» — أو الاسم بالإنجليزية. الأخطاء الإملائية والهمزات لا تهم.",
                            color = Ink100,
                            fontSize = 15.sp,
                            fontFamily = Cairo,
                            lineHeight = 26.sp,
                        )
                    }
                }
            }
            else -> {
                // Adaptive cells are at least 14dp wider than the card's fixed PosterStdW. The
                // grid fits as many columns as that minimum allows and shares the leftover width
                // among them, so the column count follows the screen width.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(Dimens.PosterStdW + 14.dp),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = 28.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    // Keys are the result ids, so each card keeps its remembered interaction
                    // source and scale animation when the list changes. Lazy grids reject
                    // duplicate keys, so ids must be unique within the results.
                    items(state.results, key = { it.id }) { dto ->
                        TvResultCard(
                            dto = dto,
                            onClick = { onItemClick(dto.id) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * The query box: a bordered text field with a placeholder, highlighted
 * while focused.
 */
@Composable
private fun TvSearchBox(
    query: String,
    onQueryChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The same source is handed to BasicTextField, so focused reflects the text field itself, not
    // the surrounding row.
    val interaction = remember { MutableInteractionSource() }
    // Focus changes the border from 1dp Ink400 to 2dp Red500 and tints the search icon red.
    val focused by interaction.collectIsFocusedAsState()
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Ink600)
            .border(
                width = if (focused) 2.dp else 1.dp,
                color = if (focused) Red500 else Ink400,
                shape = RoundedCornerShape(12.dp),
            )
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon("search", 18.dp, if (focused) Red500 else Ink100, 2f)
        Spacer(Modifier.width(10.dp))
        Box(modifier = Modifier.weight(1f)) {
            // The placeholder sits under the field in the same Box and shows only for an empty
            // query. Any character, even a space, hides it.
            if (query.isEmpty()) {
                Text(
                    "اسم الفيلم أو المسلسل، ممثل، نوع، سنة…",
                    color = Ink400,
                    fontSize = 16.sp,
                    fontFamily = Cairo,
                )
            }
            // singleLine keeps the box at one line high, so the header row's height stays fixed as
            // the query grows.
            BasicTextField(
                value = query,
                onValueChange = onQueryChange,
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(
                    color = White,
                    fontSize = 16.sp,
                    fontFamily = Cairo,
                ),
                singleLine = true,
                interactionSource = interaction,
                cursorBrush = SolidColor(Red500),
            )
        }
    }
}

/**
 * A focusable result card: poster with a type badge, then title, year
 * and rating. Scales up and gets a border while focused.
 */
@Composable
internal fun TvResultCard(
    dto: SearchResultDto,
    onClick: () -> Unit,
) {
    // clickable below uses this source, so the card's focus, set by D-pad navigation, drives the
    // scale, border and title style.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    // The scale moves between 1.0 and 1.08 over 150ms whenever focus enters or leaves, and runs
    // the other way on blur.
    val scale by animateFloatAsState(
        targetValue = if (focused) 1.08f else 1.0f,
        animationSpec = tween(150),
        label = "tv_result",
    )
    Column(
        modifier = Modifier.width(Dimens.PosterStdW),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The clip and border come after graphicsLayer, so they are drawn inside the scaled layer
        // and grow with the poster. Layout size stays PosterStdW by PosterStdH, so neighbouring
        // cards do not shift when one is focused.
        Box(
            modifier = Modifier
                .size(Dimens.PosterStdW, Dimens.PosterStdH)
                .graphicsLayer {
                    scaleX = scale
                    scaleY = scale
                }
                .clip(RoundedCornerShape(10.dp))
                .then(
                    if (focused) Modifier.border(
                        width = 3.dp,
                        color = White,
                        shape = RoundedCornerShape(10.dp),
                    ) else Modifier,
                )
                .clickable(
                    interactionSource = interaction,
                    indication = null,
                    onClick = onClick,
                ),
        ) {
            // The poster is drawn first so the badge overlays it in this Box. The badge appears
            // only when type is exactly "movie" or "tv", and any other value shows no badge.
            PosterImage(
                "synthetic_${dto.id}",
                Modifier.fillMaxSize(),
                10.dp,
                false,
                dto.posterUrl,
                dto.titleAr,
            )
            // Type badge in the top corner.
            dto.type.takeIf { it == "movie" || it == "tv" }?.let { kind ->
                Text(
                    text = if (kind == "tv") "مسلسل" else "فيلم",
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(6.dp)
                        .clip(RoundedCornerShape(5.dp))
                        .background(Color(0x99000000))
                        .padding(horizontal = 7.dp, vertical = 1.dp),
                    color = White,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.W700,
                    fontFamily = Cairo,
                )
            }
        }
        Spacer(Modifier.height(7.dp))
        // Focus brightens the title from Ink100 to White and makes it heavier, alongside the
        // poster's scale and border.
        Text(
            text = dto.titleAr,
            color = if (focused) White else Ink100,
            fontSize = 13.sp,
            fontWeight = if (focused) FontWeight.W800 else FontWeight.W600,
            fontFamily = Cairo,
            // One line, ellipsized.
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // Year and rating.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The year and its trailing spacer are emitted together, so a missing year leaves no
            // leading gap before the rating.
            dto.year?.let { year ->
                Text(year.toString(), color = Ink400, fontSize = 11.sp, fontFamily = SpaceGrotesk)
                Spacer(Modifier.width(6.dp))
            }
            dto.rating?.let { rating ->
                AppIcon("star", 10.dp, Gold)
                Spacer(Modifier.width(3.dp))
                // Ratings use one decimal, so 8.46 shows "8.5" and 7.0 shows "7.0". String.format
                // uses the default locale, so the decimal separator follows the device settings.
                Text("%.1f".format(rating), color = Ink400, fontSize = 11.sp, fontFamily = SpaceGrotesk)
            }
        }
    }
}

/** A focusable icon-and-label button that inverts its colours when focused. */
@Composable
private fun TvPlainButton(label: String, icon: String, onClick: () -> Unit) {
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    // Focus inverts the button: the background turns solid White and the icon and label switch to
    // Ink800, so the two stay in contrast.
    val tint = if (focused) Ink800 else White
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(if (focused) White else Color(0x26FFFFFF))
            .border(
                width = if (focused) 2.dp else 1.dp,
                color = if (focused) White else Color(0x33FFFFFF),
                shape = RoundedCornerShape(10.dp),
            )
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(icon, 14.dp, tint, 2f)
        Spacer(Modifier.width(7.dp))
        Text(label, color = tint, fontSize = 14.sp, fontWeight = FontWeight.W800, fontFamily = Cairo, maxLines = 1)
    }
}
