package com.meldenor.app.ui.components

import androidx.compose.runtime.Composable

/** Tells the user a feature is for subscribers; [onSubscribe] leads to the plans. */
@Composable
fun SubscriptionRequiredDialog(
  onDismiss: () -> Unit,
  onSubscribe: () -> Unit,
  title: String = "هذه الميزة للمشتركين",
  body: String = "اشترك لتستمتع بكل المزايا وتشاهد بلا إعلانات.",
) {
  DialogCard(title, body, "ليس الآن", onDismiss) {
    DialogPrimaryButton("اشترك الآن", onSubscribe)
  }
}
