/*
 * Renders one small caption line for the search list, chosen from the current SearchUi.
 */
package com.meldenor.app.ui.screens.search

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.viewmodel.SearchUi

@Composable
internal fun LazyItemScope.SearchCountLabel(state: State<SearchUi>) {
    val ui = state.value
    // Order matters: browse wins over relaxed, and only when both are false does the label show
    // the result count, so a list of 12 gives 12 before the fixed word.
    val text = when {
        ui.browse -> "الأعلى تقييماً في KOVI"
        ui.relaxed -> "لم نجد تطابقاً كاملاً — هذه الأقرب"
        else -> "${ui.results.size} نتيجة"
    }
    Text(
        text = text,
        color = Ink200,
        fontFamily = Cairo,
        fontSize = 12.sp,
        modifier = Modifier.padding(bottom = 2.dp)
    )
}
