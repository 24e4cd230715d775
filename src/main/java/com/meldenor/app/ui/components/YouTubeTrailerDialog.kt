package com.meldenor.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.meldenor.app.ui.screens.detail.openYouTube

/** Offers the title's trailer; watching it opens YouTube and closes the dialog. */
@Composable
fun YouTubeTrailerDialog(
  videoId: String,
  title: String,
  onDismiss: () -> Unit,
) {
  val context = LocalContext.current
  DialogCard("التريلر", title, "إغلاق", onDismiss, subtitleMaxLines = 2) {
    DialogPrimaryButton("شاهد على يوتيوب") {
      openYouTube(context, videoId)
      onDismiss()
    }
  }
}
