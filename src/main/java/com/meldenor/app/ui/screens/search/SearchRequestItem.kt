/*
 * Renders a RequestTitleCard for the current query with the support callback, followed by 40 dp of
 * trailing space.
 */
package com.meldenor.app.ui.screens.search

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.meldenor.app.ui.viewmodel.SearchUi

@Composable
internal fun LazyItemScope.SearchRequestItem(
    onAskSupport: () -> Unit,
    state: State<SearchUi>
) {
    // Reading state here makes this entry recompose whenever the query changes.
    RequestTitleCard(state.value.query, onAskSupport)
    Spacer(modifier = Modifier.height(40.dp))
}
