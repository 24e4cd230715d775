/*
 * Renders one person's profile page. A view model keyed by the person's name exposes state, which
 * the screen turns into a loading spinner, a three-column grid of the person's works, or an error
 * panel with a retry action. The grid begins with full-width rows: the header, an ad placeholder,
 * an optional movie/series filter row and an empty-list message. After those come one cell per
 * filtered work. The chosen filter lives in remembered state that is shared with the filter row,
 * and the filtered list is recomputed only when the person or the filter changes. A back button is
 * layered over whichever branch is showing.
 */
package com.meldenor.app.ui.screens.person

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.meldenor.app.data.api.dto.PersonWorkDto
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.components.PosterImage
import com.meldenor.app.ui.components.StatusBarSpacer
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Gold
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.Ink400
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Ink800
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.SpaceGrotesk
import com.meldenor.app.ui.theme.White
import com.meldenor.app.ui.viewmodel.GenericVmFactory
import com.meldenor.app.ui.viewmodel.PersonViewModel

/**
 * The default view model is keyed by "person_" plus the name, so each name gets its own instance
 * in the view model store and opening a different person does not reuse the previous person's
 * state. The factory passes the name into the constructor.
 */
@Composable
fun PersonScreen(
  name: String,
  onBack: () -> Unit,
  onOpenTitle: (Int) -> Unit,
  model: PersonViewModel = viewModel(
    key = "person_$name",
    factory = GenericVmFactory { PersonViewModel(name) },
  ),
) {
  val state by model.state.collectAsState()
  // Kept as a MutableState holder, not only a delegated var, so the same holder can be passed to
  // the filter row item further down. The filter read below then triggers recomposition when it
  // changes.
  val filterState = remember { mutableStateOf(WorkFilter.All) }
  val filter by filterState

  val person = state.person
  // Recomputed only when person or filter changes, and a null person yields an empty list. Series
  // keeps every work whose type is not "movie", so any other type value counts as a series. For
  // example, types movie, series and tv give Movies 1 and Series 2.
  val works = remember(person, filter) {
    val all = person?.works.orEmpty()
    when (filter) {
      WorkFilter.All -> all
      WorkFilter.Movies -> all.filter { it.type == "movie" }
      WorkFilter.Series -> all.filter { it.type != "movie" }
    }
  }

  Box(Modifier.fillMaxSize().background(Ink800)) {
    when {
      // The spinner shows only when nothing has been loaded yet. If a person is already present
      // during a reload, the grid stays visible instead.
      state.loading && person == null -> CircularProgressIndicator(
        modifier = Modifier.align(Alignment.Center),
        color = Red500,
      )
      // Fixed at 3 columns. The full-width rows below use maxLineSpan so each takes a whole line
      // instead of one cell.
      person != null -> LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 14.dp, top = 0.dp, end = 14.dp, bottom = 40.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
      ) {
        item(span = { GridItemSpan(maxLineSpan) }, key = "head") {
          // Header data comes from the loaded person together with the name this screen was opened
          // with.
          with(PersonHeaderItem(person, name)) { Content() }
        }
        item(span = { GridItemSpan(maxLineSpan) }, key = "ad") { PersonAdPlaceholder() }

        // Type filters only make sense when the person has both movies and series.
        if (person.movies > 0 && person.series > 0) {
          item(span = { GridItemSpan(maxLineSpan) }, key = "filters") {
            with(WorkFilterRowItem(filterState)) { Content() }
          }
        }

        // Shown when the current filter leaves no works. The items call below then adds zero
        // cells, so this is the last row after the header block.
        if (works.isEmpty()) {
          item(span = { GridItemSpan(maxLineSpan) }, key = "empty") {
            Box(
              Modifier.fillMaxWidth().padding(vertical = 30.dp),
              contentAlignment = Alignment.Center,
            ) {
              Text("لا توجد أعمال", color = Ink200, fontSize = 12.sp, fontFamily = Cairo)
            }
          }
        }
        // One cell per filtered work, addressed by index into works. The key is built from each
        // work's id, and Compose requires keys within one lazy grid to be distinct.
        items(works.size, key = WorkItemKey({ (it as PersonWorkDto).id }, works)) { index ->
          with(WorkItemContent(works, onOpenTitle)) { Content(index) }
        }
      }
      else -> Column(
        Modifier.align(Alignment.Center).padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
      ) {
        // Reached when not loading and no person is present, for example after a failed request.
        // The view model's error text wins; otherwise a fixed fallback message is shown.
        Text(
          state.error ?: "لا توجد بيانات لهذا الممثل.",
          color = Ink100,
          fontSize = 13.sp,
          fontFamily = Cairo,
          textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(14.dp))
        // Retry only calls load on the view model. The screen returns to the spinner only if load
        // sets loading while person is still null.
        Box(
          Modifier.clip(RoundedCornerShape(8.dp)).background(Red500)
            .clickable { model.load() }.padding(horizontal = 20.dp, vertical = 10.dp),
        ) {
          Text("إعادة المحاولة", color = White, fontSize = 13.sp,
              fontFamily = Cairo, fontWeight = FontWeight.W800)
        }
      }
    }

    // Declared after the content inside the same Box, so it draws on top of the spinner, grid or
    // error panel. StatusBarSpacer comes first, so the button sits below whatever space it takes.
    Column(Modifier.align(Alignment.TopStart), horizontalAlignment = Alignment.Start) {
      StatusBarSpacer()
      Box(
        Modifier.padding(start = 16.dp, top = 6.dp)
          .size(38.dp).clip(CircleShape)
          .background(Color(0x99000000))
          .clickable { onBack() },
        contentAlignment = Alignment.Center,
      ) { AppIcon("back", 19.dp, White, 2f) }
    }
  }
}

/** Header with a faded backdrop, round photo, and name + type counts. */
@Composable
internal fun PersonHeader(
  name: String, altName: String, photoUrl: String?, backdropUrl: String?,
  movies: Int, series: Int, works: Int,
) {
  // Layers from bottom to top: the optional backdrop at 20% opacity, then a gradient of the same
  // 215dp height running from half-transparent Ink800 to opaque Ink800, which fades the backdrop
  // into the page. The content column comes last, and its 74dp top padding places the photo over
  // that faded area.
  Box(Modifier.fillMaxWidth()) {
    // Backdrop (behind the photo, faded via dark gradient).
    if (!backdropUrl.isNullOrBlank()) {
      AsyncImage(
        model = backdropUrl, contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier = Modifier.fillMaxWidth().height(215.dp),
        alpha = 0.20f,
      )
    }
    Box(
      Modifier.fillMaxWidth().height(215.dp).background(
        Brush.verticalGradient(listOf(Ink800.copy(alpha = 0.5f), Ink800)),
      ),
    )

    Column(
      Modifier.fillMaxWidth().padding(top = 74.dp, bottom = 14.dp),
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      // Round photo, or the name's first letter when there is none.
      Box(
        Modifier.size(104.dp).clip(CircleShape).background(Ink600),
        contentAlignment = Alignment.Center,
      ) {
        if (!photoUrl.isNullOrBlank()) {
          AsyncImage(
            model = photoUrl, contentDescription = name,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize(),
          )
        } else {
          // Falls back to the first character of the trimmed name. A blank name gives an empty
          // string, leaving only the Ink600 circle.
          Text(
            name.trim().firstOrNull()?.toString().orEmpty(),
            color = White, fontSize = 38.sp, fontFamily = Cairo,
            fontWeight = FontWeight.W900,
          )
        }
      }
      Spacer(Modifier.height(12.dp))
      Text(name, color = White, fontSize = 21.sp, fontFamily = Cairo,
        fontWeight = FontWeight.W900, textAlign = TextAlign.Center)
      // The alternate name is skipped when blank or identical to the main name, so it never
      // repeats the line above.
      if (altName.isNotBlank() && altName != name) {
        Spacer(Modifier.height(3.dp))
        Text(altName, color = Ink200, fontSize = 12.sp, fontFamily = SpaceGrotesk,
          letterSpacing = 0.5.sp)
      }
      Spacer(Modifier.height(12.dp))
      // Stat pills: [العدد] + (فيلم / مسلسل)
      Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
          verticalAlignment = Alignment.CenterVertically) {
        // The total is always shown, even at zero. The movie and series pills appear only for
        // positive counts, so movies 4 and series 0 give two pills.
        StatPill(works, "عمل")
        if (movies > 0) StatPill(movies, "فيلم")
        if (series > 0) StatPill(series, "مسلسل")
      }

      // "أعماله في KOVI" header
      Spacer(Modifier.height(20.dp))
      Row(
        Modifier.fillMaxWidth().padding(horizontal = 2.dp, vertical = 0.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
      ) {
        Box(Modifier.size(width = 3.dp, height = 15.dp).clip(RoundedCornerShape(2.dp))
            .background(Red500))
        Spacer(Modifier.width(7.dp))
        Text("أعماله في KOVI", color = White, fontSize = 15.sp,
          fontFamily = Cairo, fontWeight = FontWeight.W800)
      }
    }
  }
}

@Composable
private fun StatPill(n: Int, label: String) {
  // RoundedCornerShape(100) takes a percentage, so the corners are fully rounded into a pill
  // whatever the content height.
  Row(
    Modifier.clip(RoundedCornerShape(100))
      .background(Color(0x14FFFFFF))
      .padding(horizontal = 12.dp, vertical = 5.dp),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Text(n.toString(), color = White, fontSize = 13.sp,
      fontFamily = SpaceGrotesk, fontWeight = FontWeight.W800)
    Spacer(Modifier.width(4.dp))
    Text(label, color = Ink100, fontSize = 11.sp, fontFamily = Cairo)
  }
}

@Composable
internal fun WorkFilterChip(label: String, active: Boolean, onClick: () -> Unit) {
  // Active chips get the red background and bolder white text, while inactive ones get a faint
  // translucent fill. Clicks go straight to onClick with no check of the current state.
  Box(
    Modifier.clip(RoundedCornerShape(100))
      .background(if (active) Red500 else Color(0x14FFFFFF))
      .clickable { onClick() }
      .padding(horizontal = 15.dp, vertical = 7.dp),
  ) {
    Text(label, color = if (active) White else Ink100, fontSize = 12.sp,
      fontFamily = Cairo, fontWeight = if (active) FontWeight.W800 else FontWeight.W600)
  }
}

@Composable
internal fun WorkCell(w: PersonWorkDto, onClick: () -> Unit) {
  Column(Modifier.clickable { onClick() }, horizontalAlignment = Alignment.Start) {
    Box {
      // posterId combines a fixed prefix with the work id, so each work has its own id value. The
      // title overlay is off because the title is drawn below the poster.
      PosterImage(
        posterId = "person_work_${w.id}",
        modifier = Modifier.fillMaxWidth().height(158.dp),
        cornerRadius = 9.dp,
        showTitle = false,
        imageUrl = w.posterUrl,
        imageDescription = w.titleAr,
      )
      Box(
        Modifier.align(Alignment.TopEnd).padding(5.dp)
          .clip(RoundedCornerShape(5.dp))
          .background(Color(0xCC000000))
          .padding(horizontal = 6.dp, vertical = 2.dp),
      ) {
        // Any type other than "movie" is labelled as a series, matching the Series filter in
        // PersonScreen.
        Text(
          if (w.type == "movie") "فيلم" else "مسلسل",
          color = White, fontSize = 9.sp, fontFamily = Cairo, fontWeight = FontWeight.W700,
        )
      }
    }
    Spacer(Modifier.height(6.dp))
    Text(w.titleAr, color = White, fontSize = 11.sp, fontFamily = Cairo,
      fontWeight = FontWeight.W700, maxLines = 2, overflow = TextOverflow.Ellipsis)
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
      w.year?.let { Text(it.toString(), color = Ink200, fontSize = 10.sp, fontFamily = SpaceGrotesk) }
      // A null rating counts as 0. The separator appears only when a year and a positive rating
      // are both shown, so year 2019 with a null rating shows just 2019.
      if (w.year != null && (w.rating ?: 0.0) > 0.0) Text(" · ", color = Ink400, fontSize = 10.sp)
      if ((w.rating ?: 0.0) > 0.0) {
        AppIcon("star", 9.dp, Gold)
        Spacer(Modifier.width(2.dp))
        // Rounded to one decimal, so 7.46 becomes 7.5. The formatting follows the device's default
        // locale.
        Text("%.1f".format(w.rating), color = Gold, fontSize = 10.sp,
          fontFamily = SpaceGrotesk, fontWeight = FontWeight.W700)
      }
    }
    if (w.role.isNotBlank()) {
      Text("بدور ${w.role}", color = Ink200, fontSize = 9.sp, fontFamily = Cairo,
        maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
  }
}

/** Ad slot placeholder. */
@Composable
private fun PersonAdPlaceholder() {
  // A static strip of fixed 52dp height with no click handling. The outer padding is applied
  // before the clip and border, so the border is inset from the grid edges.
  Row(
    Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 10.dp)
      .height(52.dp)
      .clip(RoundedCornerShape(6.dp))
      .background(Color(0xFF0E0C0A))
      .border(1.dp, Color(0xFF1F1B18), RoundedCornerShape(6.dp)),
    horizontalArrangement = Arrangement.Center,
    verticalAlignment = Alignment.CenterVertically,
  ) {
    AppIcon("ads", 10.dp, Ink400)
    Spacer(Modifier.width(5.dp))
    Text("إعلان · AdMob", color = Ink400, fontSize = 9.sp,
      fontFamily = SpaceGrotesk, fontWeight = FontWeight.W700, letterSpacing = 1.2.sp)
  }
}
