/*
 * Helpers for the detail screen that read its tab state, drive dialog flags held in
 * MutableState<Boolean>, forward playback calls and draw a round icon button. The dismiss helpers
 * clear a flag before running their callback, while the review helper clears it only from the view
 * model's result callback.
 */
package com.meldenor.app.ui.screens.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.theme.White
import com.meldenor.app.ui.viewmodel.DetailViewModel

/**
 * Reading value during composition makes the caller recompose when the tab changes.
 */
private fun currentTab(state: MutableState<Tab>): Tab = state.value

// Visibility flag of one of the detail screen's dialogs or sheets
private var MutableState<Boolean>.isOpen: Boolean
	get() = value
	set(v) { value = v }

// Closes the review dialog only once the review was submitted successfully
internal fun submitReviewAndClose(model: DetailViewModel, state: MutableState<Boolean>, rating: Int, text: String) = model.submitReview(rating, text) { success -> if (success) state.isOpen = false }

/**
 * The flag is cleared before function runs, so a function that sets it back to true leaves the
 * dialog open.
 */
private fun dismissThenInvoke(function: () -> Unit, state: MutableState<Boolean>) { state.isOpen = false
function() }

/**
 * Both values pass through unchanged, and a caller that omits position sends 0.
 */
fun playWithGuard(function: (Int, Long) -> Unit, selected: Int, position: Long = 0) = function(selected, position)

/**
 * Same order as dismissThenInvoke: close first, then call.
 */
private fun dismissAndInvoke(function: () -> Unit, state: MutableState<Boolean>) { state.isOpen = false
function() }

@Composable
internal fun FloatingChip(icon: String, onClick: () -> Unit = {}) {
	// The clip comes before the background so the half-transparent black fill stays circular. The
	// back icon gets 20.dp with 2.2f, and any other icon gets 18.dp with 1.8f.
	Box(modifier = Modifier.Companion.size(36.dp).clip(CircleShape).background(Color.Companion.Black.copy(alpha = 0.5f)).clickable(enabled = true, onClick = onClick), contentAlignment = Alignment.Center) { AppIcon(icon, (if ((icon == "back")) 20.dp else 18.dp), White, (if ((icon == "back")) 2.2f else 1.8f)) }
}
