/*
 * Lists the given seasons as tappable rows inside a DialogCard that has a cancel text and no
 * subtitle. A tap only reports the season through onSelect. The dialog does not close itself, so
 * the caller has to hide it.
 */
package com.meldenor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldenor.app.data.api.dto.SeasonDto
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink400
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.White

/** Asks which season to download; tapping a row calls [onSelect] with that season. */
@Composable
fun SeasonPickerDialog(
  seasons: List<SeasonDto>,
  onDismiss: () -> Unit,
  onSelect: (SeasonDto) -> Unit,
) {
  DialogCard("اختر الموسم للتحميل", null, "إلغاء", onDismiss) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
      // Rows keep the order of the given list, and an empty list leaves only the title and the
      // cancel text. Each label is the season number, followed by a dash and the title when there
      // is one. Season 2 with no title therefore shows just its number.
      seasons.forEach { season ->
        Text(
          text = "الموسم ${season.seasonNumber}" + (season.title?.let { " — $it" } ?: ""),
          modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(Ink600)
            .border(1.dp, Ink400, RoundedCornerShape(14.dp))
            .clickable { onSelect(season) }
            .padding(horizontal = 16.dp, vertical = 13.dp),
          color = White,
          fontSize = 14.sp,
          fontWeight = FontWeight.W700,
          fontFamily = Cairo,
        )
      }
    }
  }
}
