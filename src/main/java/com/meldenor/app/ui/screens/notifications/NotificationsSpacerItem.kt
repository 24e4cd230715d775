/*
 * Provides a reusable lazy-list item that renders nothing but fixed vertical space.
 */
package com.meldenor.app.ui.screens.notifications

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The LazyItemScope receiver lets this be passed directly as item content.
 */
internal val notificationsSpacerItem: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(24.dp)) }
