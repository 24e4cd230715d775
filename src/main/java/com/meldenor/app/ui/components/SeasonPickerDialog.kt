package com.meldenor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.meldenor.app.data.api.dto.SeasonDto
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.Ink400
import com.meldenor.app.ui.theme.Ink500
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Ink700
import com.meldenor.app.ui.theme.White

/** Asks which season to download; tapping a row calls [onSelect] with that season. */
@Composable
fun SeasonPickerDialog(
  seasons: List<SeasonDto>,
  onDismiss: () -> Unit,
  onSelect: (SeasonDto) -> Unit,
) {
  Dialog(onDismissRequest = onDismiss) {
    Column(
      modifier = Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(22.dp))
        .background(Ink700)
        .border(1.dp, Ink500, RoundedCornerShape(22.dp))
        .padding(20.dp),
    ) {
      Text(
        text = "اختر الموسم للتحميل",
        color = White,
        fontSize = 16.sp,
        fontWeight = FontWeight.W900,
        fontFamily = Cairo,
      )
      Spacer(Modifier.height(16.dp))
      Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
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
      Spacer(Modifier.height(14.dp))
      Text(
        text = "إلغاء",
        modifier = Modifier
          .fillMaxWidth()
          .clip(RoundedCornerShape(10.dp))
          .clickable(onClick = onDismiss)
          .padding(vertical = 8.dp),
        color = Ink200,
        fontSize = 13.sp,
        fontWeight = FontWeight.W700,
        fontFamily = Cairo,
        textAlign = TextAlign.Center,
      )
    }
  }
}
