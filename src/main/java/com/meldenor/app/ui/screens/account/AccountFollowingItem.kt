/*
 * Renders one lazy-list item: a header row with a bold Cairo heading on one side and the number of
 * continue-watching entries on the other.
 */
package com.meldenor.app.ui.screens.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.meldenor.app.data.api.dto.MeResponse
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.White

internal class AccountFollowingItem(
    private val me: MeResponse,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
    // SpaceBetween pushes the two texts to opposite ends, and Bottom lines up the bottom edges of
    // the 14sp heading and the 11sp count.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Bottom,
    ) {
        Text("تابع من حيث توقفت", color = White, fontSize = 14.sp, fontWeight = FontWeight.W800, fontFamily = Cairo)
        // Shows the raw list size, so three entries render as "3" and an empty list as "0".
        Text("${me.continueWatching.size}", color = Ink100, fontSize = 11.sp, fontFamily = Cairo)
    }

        }
    }
}
