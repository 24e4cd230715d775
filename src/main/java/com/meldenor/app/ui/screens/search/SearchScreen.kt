/*
 * Renders the search screen from a SearchViewModel. It collects the model's state flow and binds
 * the text field to state.query. Edits go to setQuery, the clear icon calls clear, and a picked
 * suggestion or recent search calls submit. Under the field sit the interpretation chips, followed
 * by exactly one of four bodies chosen from the loading, error and results state. NoResults and
 * RequestTitleCard fill the empty case, while the list case hands rows and the footer to
 * SearchItemContent and SearchRequestItem.
 */
package com.meldenor.app.ui.screens.search

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.meldenor.app.data.api.dto.SearchResultDto
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.components.PosterImage
import com.meldenor.app.ui.components.StatusBarSpacer
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Gold
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.Ink400
import com.meldenor.app.ui.theme.Ink500
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Ink800
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.SpaceGrotesk
import com.meldenor.app.ui.theme.White
import com.meldenor.app.ui.viewmodel.SearchUi
import com.meldenor.app.ui.viewmodel.SearchViewModel

/**
 * onRequestClick defaults to a no-op, so the request card and footer still respond to taps but do
 * nothing unless a caller passes a handler. model defaults to the ViewModel that viewModel()
 * scopes to the current owner.
 */
@Composable
fun SearchScreen(
    onItemClick: (Int) -> Unit,
    onRequestClick: () -> Unit = {},
    model: SearchViewModel = viewModel(),
) {
    // collectAsState recomposes this whole body on each emission, and every read of state goes
    // through the delegate, so it sees the latest SearchUi.
    val state by model.state.collectAsState()
    Column(
        Modifier.fillMaxSize().background(Ink800),
        verticalArrangement = Arrangement.Top
    ) {
        StatusBarSpacer()
        Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)) {
            Text("بحث", color = White, fontFamily = Cairo, fontSize = 22.sp, fontWeight = FontWeight.W900)
        }
        // search box
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                .clip(RoundedCornerShape(12.dp)).background(Ink600)
                .border(1.dp, Ink400, RoundedCornerShape(12.dp))
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            AppIcon("search", 18.dp, Ink100, 1.8f)
            Box(Modifier.weight(1f)) {
                // The field is fully controlled: it shows state.query and forwards each edit to
                // setQuery, so a keystroke only appears once the model's state reflects it.
                BasicTextField(
                    value = state.query,
                    onValueChange = model::setQuery,
                    singleLine = true,
                    textStyle = TextStyle(color = White, fontFamily = Cairo, fontSize = 14.sp),
                    cursorBrush = SolidColor(Red500),
                    modifier = Modifier.fillMaxWidth(),
                    decorationBox = { inner ->
                        if (state.query.isEmpty()) {
                            // The placeholder is drawn before inner() in the same box, so the text
                            // and cursor draw over it. It vanishes on the first character because
                            // the check reads state.query. inner() must still be called or the
                            // editable text is not drawn.
                            Text("ابحث عن مسلسل، فيلم، نوع...", color = Ink100.copy(alpha = 0.6f), fontFamily = Cairo, fontSize = 14.sp)
                        }
                        inner()
                    },
                )
            }
            // The clear icon shows for any non-empty query, including whitespace only, while
            // NoResults below tests isBlank instead.
            if (state.query.isNotEmpty()) {
                Box(Modifier.size(18.dp).clickable { model.clear() }) { AppIcon("close", 16.dp, Ink100, 1.8f) }
            }
        }
        Spacer(Modifier.height(16.dp))
        // interpretation chips
        val chips = state.understood?.chips().orEmpty()
        // chips is empty when understood is null. The label, the chips and the 12dp spacer are all
        // hidden together while loading is true.
        if (chips.isNotEmpty() && !state.loading) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(7.dp),
            ) {
                Text("يبحث في:", color = Ink200, fontFamily = Cairo, fontSize = 12.sp)
                for (c in chips) {
                    Text(
                        c, color = White, fontFamily = Cairo, fontSize = 12.sp, fontWeight = FontWeight.W700,
                        modifier = Modifier.clip(RoundedCornerShape(100))
                            .background(Red500.copy(alpha = 0.22f))
                            .border(1.dp, Red500.copy(alpha = 0.45f), RoundedCornerShape(100))
                            .padding(horizontal = 11.dp, vertical = 3.dp),
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
        }

        when {
            // Branch order sets precedence. The spinner shows only while loading with no results,
            // so loading=true with 5 results and error=null falls through to the list. An error
            // then wins over both the empty view and a non-empty list.
            state.loading && state.results.isEmpty() -> Box(
                Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center,
            ) { CircularProgressIndicator(color = Red500) }
            // state is a delegated local and cannot be smart-cast, so the elvis only satisfies the
            // String type; after the null check the fallback is not reached.
            state.error != null -> Text(
                state.error ?: "", color = Red500, fontFamily = Cairo, fontSize = 13.sp,
                modifier = Modifier.padding(16.dp),
            )
            // Reached with no results, no error and no spinner, which includes a blank query
            // before any search. The column scrolls vertically so the tips and the request card
            // stay reachable.
            state.results.isEmpty() -> Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState())
            ) {
                // Picking a suggestion or recent search calls submit with that exact string, not
                // setQuery.
                NoResults(query = state.query, suggestion = state.suggestion, recent = state.recent, onPick = model::submit)
                RequestTitleCard(state.query, onClick = onRequestClick)
            }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The header and the footer are items of the same LazyColumn, so they scroll with
                // the results.
                item { ResultsHeader(state) }
                // Keys come from r.id, so ids must be unique within results because LazyColumn
                // rejects duplicate keys. The item argument is ignored, and SearchItemContent gets
                // the whole list plus the index.
                itemsIndexed(state.results, key = { _, r -> r.id }) { index, _ ->
                    SearchItemContent(state.results, onItemClick, index)
                }
                // rememberUpdatedState hands the footer a State that tracks the newest SearchUi
                // across recompositions instead of a fixed snapshot.
                item { SearchRequestItem(onRequestClick, rememberUpdatedState(state)) }
            }
        }
    }
}

/** The line above the results: the top-rated label, the closest matches or the count. */
@Composable
private fun LazyItemScope.ResultsHeader(state: SearchUi) = SearchCountLabel(rememberUpdatedState(state))

/** Shown when there are no results: a "did you mean" suggestion, recent searches and search tips. */
@Composable
private fun NoResults(query: String, suggestion: String?, recent: List<String>, onPick: (String) -> Unit) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        // A blank or whitespace-only query gets the invitation heading. Any other query is quoted
        // exactly as typed in the no-results line.
        Text(
            if (query.isBlank()) "ابحث عن مفضلاتك" else "لا نتائج لـ «$query»",
            color = White, fontFamily = Cairo, fontSize = 16.sp, fontWeight = FontWeight.W800,
        )
        // With a null suggestion the whole line and its spacer are omitted. Only the quoted part
        // is clickable, and it passes the suggestion itself to onPick.
        if (suggestion != null) {
            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("هل تقصد ", color = Ink100, fontFamily = Cairo, fontSize = 14.sp)
                Text("«$suggestion»؟", color = Red500, fontFamily = Cairo, fontSize = 14.sp, fontWeight = FontWeight.W800,
                    modifier = Modifier.clickable { onPick(suggestion) })
            }
        }
        if (recent.isNotEmpty()) {
            Spacer(Modifier.height(18.dp))
            Text("بحثت عنه سابقاً", color = Ink200, fontFamily = Cairo, fontSize = 12.sp, fontWeight = FontWeight.W700)
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // At most four recent searches are shown, in list order, so a list of six shows
                // the first four. The row neither wraps nor scrolls.
                for (r in recent.take(4)) {
                    Text(
                        r, color = White, fontFamily = Cairo, fontSize = 12.sp,
                        modifier = Modifier.clip(RoundedCornerShape(100)).background(Ink600)
                            .clickable { onPick(r) }.padding(horizontal = 12.dp, vertical = 5.dp),
                    )
                }
            }
        }
        Spacer(Modifier.height(18.dp))
        // The tips paragraph is shown in every case, whatever the query, suggestion or recent
        // list.
        Text(
            "جرّب اسم الممثل، أو نوعاً وسنة — «أفلام رعب 2016» — أو الاسم بالإنجليزية. الأخطاء الإملائية والهمزات لا تهم.",
            color = Ink100, fontFamily = Cairo, fontSize = 13.sp, lineHeight = 23.sp,
        )
    }
}

@Composable
internal fun ResultRow(r: SearchResultDto, onClick: () -> Unit) {
    // clickable comes before padding, so the 4dp vertical band lies inside the click area and the
    // whole row is one target.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The first argument is built from r.id with a fixed prefix, and the poster size is fixed
        // at 70 by 100 dp whatever the image.
        PosterImage("synthetic_${r.id}", Modifier.size(70.dp, 100.dp), 6.dp, false, r.posterUrl, r.titleAr)
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(r.titleAr, color = White, fontFamily = Cairo, fontSize = 14.sp, fontWeight = FontWeight.W800)
            r.titleEn?.let { Text(it, color = Ink100, fontFamily = SpaceGrotesk, fontSize = 11.sp, letterSpacing = 0.5.sp) }
            Spacer(Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Only the type values movie and tv get a badge and its 7dp spacer. Any other
                // value leaves the line starting at the year.
                val badge = when (r.type) { "movie" -> "فيلم"; "tv" -> "مسلسل"; else -> null }
                if (badge != null) {
                    Text(
                        badge, color = White, fontFamily = Cairo, fontSize = 10.sp, fontWeight = FontWeight.W700,
                        modifier = Modifier.clip(RoundedCornerShape(4.dp)).background(Ink500).padding(horizontal = 6.dp, vertical = 1.dp),
                    )
                    Spacer(Modifier.width(7.dp))
                }
                // Year and rating are each optional, and the year carries its own 8dp gap. With no
                // year, the star follows the badge or starts the line.
                r.year?.let { Text("$it", color = Ink200, fontFamily = SpaceGrotesk, fontSize = 11.sp); Spacer(Modifier.width(8.dp)) }
                r.rating?.let {
                    AppIcon("star", 11.dp, Gold)
                    Spacer(Modifier.width(3.dp))
                    // The rating is printed through its toString, with no rounding or formatting
                    // here.
                    Text("$it", color = Ink100, fontFamily = SpaceGrotesk, fontSize = 11.sp)
                }
            }
            // Up to three genres on a single line
            if (r.genres.isNotEmpty()) {
                Spacer(Modifier.height(3.dp))
                // Five genres A, B, C, D and E show as "A · B · C" on one line, and longer text is
                // cut by maxLines.
                Text(
                    r.genres.take(3).joinToString(" · "),
                    color = Ink200, fontFamily = Cairo, fontSize = 11.sp, maxLines = 1,
                )
            }
        }
        // The chevron sits outside the weighted column, so long titles wrap before reaching it.
        AppIcon("chevron", 16.dp, Ink200, 1.8f)
    }
}

@Composable
internal fun RequestTitleCard(query: String, onClick: () -> Unit) {
    // The first padding sits outside the clip, border and clickable, so taps in that 16 by 14 dp
    // margin do nothing. The last 14dp padding is inside the tappable card.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp)
            .clip(RoundedCornerShape(14.dp)).background(Ink600)
            .border(1.dp, Red500.copy(alpha = 0.45f), RoundedCornerShape(14.dp))
            .clickable(onClick = onClick).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(42.dp).clip(CircleShape).background(Red500),
            contentAlignment = Alignment.Center,
        ) { AppIcon("mail", 20.dp, White, 2f) }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text("ما لقيت يلي بتدوّر عليه؟", color = White, fontFamily = Cairo, fontSize = 14.sp, fontWeight = FontWeight.W800)
            Spacer(Modifier.height(3.dp))
            Text(
                buildString {
                    // A non-blank query is cut to its first 28 characters before quoting, so a
                    // 40-character query shows only 28 of them with no ellipsis. A blank query
                    // gets the generic request text, and either text is limited to two lines.
                    if (query.isNotBlank()) append("اطلب «").append(query.take(28)).append("» من الدعم وسنضيفه.")
                    else append("اطلب أي فيلم أو مسلسل من الدعم وسنضيفه.")
                },
                color = Ink100, fontFamily = Cairo, fontSize = 12.sp, lineHeight = 20.sp, maxLines = 2,
            )
        }
        AppIcon("chevron", 18.dp, Ink200, 2f)
    }
}
