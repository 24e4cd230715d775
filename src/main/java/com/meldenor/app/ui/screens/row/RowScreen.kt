/*
 * Shows every title of one row as a three-column poster grid and asks the ViewModel for more pages
 * as scrolling nears the end. `RowScreen` collects the ViewModel's state and picks one of three
 * bodies: a spinner on first load, a message when empty, or the grid of `TitleCell`s. Scroll
 * position from the shared grid state feeds a derived flag, and a keyed effect turns that flag
 * into `loadMore` calls. The ViewModel is keyed by row id, so each row gets its own instance and
 * its own state.
 */
package com.meldenor.app.ui.screens.row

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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.meldenor.app.data.api.dto.RowPageItemDto
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.components.PosterImage
import com.meldenor.app.ui.components.StatusBarSpacer
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Gold
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Ink800
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.SpaceGrotesk
import com.meldenor.app.ui.theme.White
import com.meldenor.app.ui.viewmodel.GenericVmFactory
import com.meldenor.app.ui.viewmodel.RowViewModel

/**
 * شبكة بوسترات ثلاثية لكل عناوين القسم، تُلحق صفحات إضافية عند الاقتراب من نهاية التمرير.
 */
@Composable
fun RowScreen(
    rowId: Int,
    titleFallback: String,
    onBack: () -> Unit,
    onItemClick: (Int) -> Unit,
    vm: RowViewModel = viewModel(
        key = "row_$rowId",
        factory = GenericVmFactory { RowViewModel(rowId) },
    )
) {
    // Every field read below (`title`, `items`, `loading`, `error`) comes from this one collected
    // snapshot, so the header and the body always agree.
    val state by vm.state.collectAsState()
    // The same grid state is handed to the grid and read by `needsMore`, so visible-item info
    // always describes the grid on screen.
    val gridState = rememberLazyGridState()

    // derivedStateOf كي لا يُعاد تشغيل الـ effect إلا عند تغيّر القيمة فعلاً.
    val needsMore by remember {
        // Reads both grid layout and collected state, so it recomputes when either changes but
        // only notifies on a real flip. Example: 30 items, last visible index 24 gives 24 >= 24,
        // which is true.
        derivedStateOf {
            // With no visible items the index counts as 0. With an empty list that gives 0 >= -6,
            // which is true, so `loadMore` runs on first composition.
            val last = gridState.layoutInfo.visibleItemsInfo.lastOrNull()
            (last?.index ?: 0) >= state.items.size - 6
        }
    }
    // Keying on `items.size` too re-runs the effect after each appended page. If the list is still
    // near its end, `needsMore` stays true, and only the size change triggers another request.
    LaunchedEffect(needsMore, state.items.size) {
        if (needsMore) vm.loadMore()

    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Ink800),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        StatusBarSpacer() // سطر : رجوع + عنوان القسم + عدد العناوين
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // `clip` comes before `clickable`, so the touch ripple is bounded to the 38dp circle.
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(CircleShape)
                    .clickable(onClick = onBack),
                contentAlignment = Alignment.Center
            ) {
                AppIcon("back", 20.dp, White, 2f)
            }
            Spacer(Modifier.width(4.dp))
            // `weight(1f)` gives the title column all width left after the back button and spacer.
            Column(Modifier.weight(1f)) {
                // A blank or whitespace-only server title, such as "  ", falls back to the
                // caller-supplied `titleFallback`.
                Text(
                    state.title.ifBlank { titleFallback },
                    color = White,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.W900,
                    fontFamily = Cairo
                )
                // A total of zero hides the count line entirely instead of showing "0".
                if (state.total > 0)
                    Text(
                        "${state.total} عنوان · الأعلى تقييماً أولاً",
                        color = Ink200,
                        fontSize = 11.sp,
                        fontFamily = Cairo
                    )
            }
        }
        when {
            // Branch order matters: the full-screen spinner appears only when nothing has loaded.
            // Once items exist, the grid stays visible while later pages load.
            state.loading && state.items.isEmpty() -> Box(
                Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = Red500)
            }

            // Reached only when not loading and still empty. A non-null error replaces the default
            // empty message.
            state.items.isEmpty() -> Box(
                Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    state.error ?: "لا عناوين في هذا القسم بعد.",
                    color = Ink100,
                    fontSize = 13.sp,
                    fontFamily = Cairo
                )


            }

            else -> LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier.fillMaxSize(),
                state = gridState,
                contentPadding = PaddingValues(
                    start = 12.dp,
                    end = 12.dp,
                    bottom = 40.dp
                ),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),

                ) {
                // Lazy keys must be unique, so each `seriesId` may appear only once across all
                // loaded pages.
                itemsIndexed(
                    state.items, key = { _, it -> it.seriesId }) { index, item ->
                    val rank = if (state.ranked) index + 1 else null
                    // Rank is 1-based and only set for ranked rows, so index 0 shows as 1 and
                    // unranked rows get null.
                    TitleCell(dto = item, rank = rank) {
                        onItemClick(
                            item.seriesId
                        )
                    }
                }
                // The footer spinner spans `maxLineSpan` (all three columns), so it sits alone on
                // its own line below the last row.
                if (state.loadingMore) {
                    item(
                        span = { GridItemSpan(maxLineSpan) }
                    ) {
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .padding(vertical = 16.dp), contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator(color = Red500, modifier = Modifier.size(18.dp))
                        }
                    }
                }
            }
        }
    }

}
/**
 * Builds one grid cell. A fixed-height poster carries an optional rank badge at top-start and a
 * movie/series badge at top-end, with the title of up to two lines and a year/rating line below.
 * The whole column is one click target that calls `onClick`.
 */
@Composable
private fun TitleCell(dto: RowPageItemDto, rank: Int?, onClick: () -> Unit) {
    Column(
        modifier
        = Modifier.clickable(onClick = onClick)
    ){
        // البوستر + الترتيب + شارة النوع
        Box(contentAlignment = Alignment.TopStart ) {
            PosterImage(
                "row_${dto.seriesId}",
                Modifier
                    .fillMaxWidth()
                    .height(158.dp),
                9.dp,
                false,
                dto.posterUrl,
                dto.title
            )
            // Badges are shown only for ranks up to 99, so 100 and above, like null, show no
            // badge.
            if (rank != null && rank <=99) {
                Box(Modifier
                    .align(Alignment.TopStart)
                    .padding(5.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(Color(0xCC000000))
                    .padding(horizontal =  6.dp, vertical = 2.dp),
                    contentAlignment = Alignment.TopStart) {
                    Text(rank.toString(), color = White, fontSize = 10.sp, fontWeight = FontWeight.W800, fontFamily =  SpaceGrotesk)
                }
            }
            // The type badge is drawn for every cell, choosing its label from `isMovie` alone.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(5.dp)
                    .clip(RoundedCornerShape(5.dp))
                    .background(Color(0xCC000000))
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                contentAlignment = Alignment.TopStart
            ){ Text(
                if (dto.isMovie) "فيلم" else "مسلسل", color = White, fontSize = 9.sp, fontWeight = FontWeight.W700, fontFamily =  Cairo )
            }

        }
        Spacer(Modifier.height(6.dp))
        // At most two lines with an ellipsis keeps long titles from stretching a cell far past its
        // neighbours.
        Text(dto.title, color = White, fontSize = 11.sp, fontWeight = FontWeight.W700, fontFamily = Cairo, overflow = TextOverflow.Ellipsis, maxLines = 2)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The " · " separator appears only when a year exists and the rating is positive. A
            // null rating counts as 0.0 and is treated as absent.
            if (dto.year != null) {
                Text(dto.year.toString(), color = Ink200, fontSize = 10.sp, fontFamily =  SpaceGrotesk)
                if ((dto.rating ?: 0.0) > 0.0) Text(" · ", color = Ink600, fontSize = 10.sp)
            }
            // A rating of 0.0 or null hides the star and number, so unrated titles show only the
            // year.
            if ((dto.rating ?: 0.0) > 0.0) {
                AppIcon("star", 9.dp, Gold)
                Spacer(Modifier.width(2.dp))
                // Formats to one decimal place, for example 8.46 becomes "8.5".
                Text("%.1f".format(dto.rating), color = Gold, fontSize = 10.sp, fontWeight = FontWeight.W700, fontFamily = SpaceGrotesk)
            }
        }

        }
}
