/*
 * Shows a Compose dialog for choosing which quality to download for an episode. The main
 * composable fetches qualities from DownloadsManager in a LaunchedEffect and shows LoadingDialog
 * while its remembered state is still null. If at most one quality comes back, it calls onPick
 * straight away with that height, or null when none came back. Otherwise it stores the list and
 * draws one QualityRow per entry, and each row calls onPick with its own height. Dismissing either
 * dialog, or tapping the cancel text, calls onDismiss.
 */
package com.meldenor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.meldenor.app.data.api.dto.StreamQualityDto
import com.meldenor.app.downloads.DownloadsManager
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.Ink400
import com.meldenor.app.ui.theme.Ink500
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Ink700
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.White

/**
 * Asks which quality to save, listing the qualities the stream offers
 * (the first entry is treated as the best one).
 *
 * If the stream resolves to a single quality there's nothing to choose:
 * [onPick] fires straight away with that rung. While qualities load it shows
 * a loading dialog; onDismiss cancels.
 */
@Composable
fun DownloadQualityDialog(
  episodeId: Int,
  title: String,
  onPick: (quality: Int?) -> Unit,
  onDismiss: () -> Unit,
) {
  // Keyed on episodeId, so a new episode resets this to null and shows loading again instead of
  // the previous episode's list.
  val qualities = remember(episodeId) {
    mutableStateOf<List<StreamQualityDto>?>(null)   // null = loading
  }

  // A change of episodeId cancels this coroutine and starts a new fetch, so a stale result can't
  // be written for the wrong episode.
  LaunchedEffect(episodeId) {
    val q = DownloadsManager.availableQualities(episodeId)
    // An empty list gives onPick(null) and a single entry gives its height. The state stays null
    // on this path, so the loading dialog stays up until the caller stops composing this dialog.
    if (q.size <= 1) {
      // Nothing to choose — honour it directly instead of asking.
      onPick(q.firstOrNull()?.height)
    } else {
      qualities.value = q
    }
  }

  // Copied into a local val so the null check below smart-casts it to a non-null list.
  val loaded = qualities.value
  if (loaded == null) {
    LoadingDialog(onDismiss)
    // Returning here means the quality list is never composed while loading.
    return
  }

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
        text = "اختر جودة التحميل",
        color = White,
        fontSize = 16.sp,
        fontWeight = FontWeight.W900,
        fontFamily = Cairo,
      )
      Spacer(Modifier.height(4.dp))
      Text(
        text = title,
        color = Ink100,
        fontSize = 12.sp,
        fontFamily = Cairo,
        maxLines = 2,
      )
      Spacer(Modifier.height(16.dp))

      Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The subtitle is chosen by index first, then by height. For heights [1080, 720, 480],
        // 1080 gets the best-picture text, 720 the balanced text and 480 the small-size text. A
        // top entry of 480 would still get the best-picture text.
        loaded.forEachIndexed { index, q ->
          // The top rung is the best copy; the rest step down from it.
          val label = "${q.height}p"
          val sub = when {
            index == 0 -> "أوضح صورة · حجم أكبر"
            q.height <= 480 -> "أصغر حجماً · مناسب للبيانات المحدودة"
            else -> "توازن بين الوضوح والحجم"
          }
          // selected only highlights the first row as the suggestion; it holds no choice state,
          // and tapping any row picks that row at once.
          QualityRow(
            title = label, subtitle = sub, selected = index == 0,
            onClick = { onPick(q.height) },
          )
        }
      }

      Spacer(Modifier.height(14.dp))
      // Gives an explicit cancel that calls the same onDismiss as a back press or a tap outside
      // the dialog.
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

/**
 * While loading, dismissing this dialog is the only way out apart from the fetch finishing with
 * more than one quality.
 */
@Composable
private fun LoadingDialog(onDismiss: () -> Unit) {
  Dialog(onDismissRequest = onDismiss) {
    Row(
      verticalAlignment = Alignment.CenterVertically,
      modifier = Modifier
        .clip(RoundedCornerShape(16.dp))
        .background(Ink700)
        .border(1.dp, Ink500, RoundedCornerShape(16.dp))
        .padding(horizontal = 22.dp, vertical = 18.dp),
    ) {
      CircularProgressIndicator(
        color = Red500, trackColor = Ink500,
        strokeWidth = 2.dp, modifier = Modifier.size(16.dp),
      )
      Spacer(Modifier.width(10.dp))
      Text(
        text = "جاري تحديد الجودات للقسط…",
        color = Ink100, fontSize = 13.sp, fontFamily = Cairo,
      )
    }
  }
}

/**
 * The selected flag switches both the background and the border to translucent Red500 tones;
 * unselected rows use Ink600 and Ink400.
 */
@Composable
private fun QualityRow(
  title: String,
  subtitle: String,
  selected: Boolean,
  onClick: () -> Unit,
) {
  // Clip comes before background and clickable so the fill and the ripple follow the rounded
  // corners. clickable sits before padding so the whole padded area responds to taps.
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .clip(RoundedCornerShape(14.dp))
      .background(
        if (selected) Red500.copy(alpha = 0.12f) else Ink600
      )
      .border(
        1.dp,
        if (selected) Red500.copy(alpha = 0.55f) else Ink400,
        RoundedCornerShape(14.dp),
      )
      .clickable(onClick = onClick)
      .padding(horizontal = 16.dp, vertical = 13.dp),
    verticalAlignment = Alignment.CenterVertically
  ) {
    Box(
      modifier = Modifier
        .size(34.dp)
        .clip(CircleShape)
        .background(White.copy(alpha = 0.08f)),
      contentAlignment = Alignment.Center,
    ) {
      AppIcon(name = "download", size = 16.dp, color = White, 2f)
    }
    Spacer(Modifier.width(12.dp))
    // weight(1f) takes the remaining width, which pushes the chevron to the trailing edge whatever
    // the text length.
    Column(modifier = Modifier.weight(1f)) {
      Text(
        text = title,
        color = White, fontSize = 15.sp,
        fontWeight = FontWeight.W900, fontFamily = Cairo
      )
      Text(
        text = subtitle,
        color = Ink100, fontSize = 11.sp, fontFamily = Cairo
      )
    }
    AppIcon(
      name = "chevron", size = 16.dp, color = Ink200, 2f
    )
  }
}
