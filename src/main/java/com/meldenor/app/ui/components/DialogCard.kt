/*
 * Builds the dialogs of these screens from one card. DialogCard wraps a platform Dialog around a
 * rounded column holding a title, an optional subtitle, the caller's content and an optional
 * dismiss text. DialogPrimaryButton is the filled action placed in that content slot. The system
 * dismiss request and the dismiss text both call the same onDismiss, so the caller must clear its
 * own visibility flag there.
 */
package com.meldenor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.Ink500
import com.meldenor.app.ui.theme.Ink700
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.White

/**
 * The card of the app's dialogs: [title], the [subtitle] under it (at most [subtitleMaxLines]),
 * [content], and a text button [dismissLabel] that closes the dialog (none when it is null).
 */
@Composable
internal fun DialogCard(
  title: String,
  subtitle: String?,
  dismissLabel: String?,
  onDismiss: () -> Unit,
  subtitleMaxLines: Int = Int.MAX_VALUE,
  content: @Composable ColumnScope.() -> Unit,
) {
  // A back press or a tap outside the card arrives here and also goes to onDismiss.
  Dialog(onDismissRequest = onDismiss) {
    // Clip, background and border share the 22dp shape, so the fill does not show past the rounded
    // outline.
    Column(
      modifier = Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(22.dp))
        .background(Ink700)
        .border(1.dp, Ink500, RoundedCornerShape(22.dp))
        .padding(20.dp),
    ) {
      Text(title, color = White, fontSize = 16.sp, fontWeight = FontWeight.W900, fontFamily = Cairo)
      subtitle?.let {
        Spacer(Modifier.height(4.dp))
        // The default Int.MAX_VALUE leaves the subtitle unlimited; the trailer dialog caps it at 2
        // lines.
        Text(it, color = Ink100, fontSize = 12.sp, fontFamily = Cairo, lineHeight = 20.sp, maxLines = subtitleMaxLines)
      }
      Spacer(Modifier.height(16.dp))
      content()
      // With a null label no dismiss text is drawn, so only back or an outside tap closes the
      // dialog.
      dismissLabel?.let {
        Spacer(Modifier.height(14.dp))
        // Clip comes before clickable so the ripple stays rounded. Padding comes after clickable
        // so the whole padded strip takes the tap; DialogPrimaryButton uses the same order.
        Text(
          text = it,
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
}

/** The red full-width button of a [DialogCard]. */
@Composable
internal fun DialogPrimaryButton(text: String, onClick: () -> Unit) {
  Text(
    text = text,
    modifier = Modifier
      .fillMaxWidth()
      .clip(RoundedCornerShape(12.dp))
      .background(Red500)
      .clickable(onClick = onClick)
      .padding(vertical = 12.dp),
    color = White,
    fontSize = 14.sp,
    fontWeight = FontWeight.W800,
    fontFamily = Cairo,
    textAlign = TextAlign.Center,
  )
}
