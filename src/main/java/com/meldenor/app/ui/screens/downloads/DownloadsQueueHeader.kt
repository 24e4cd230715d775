/*
 * Draws the header row of the queued section of the downloads list. The row holds a small dot, a
 * title, the number of queued items, and a bordered button at the far end that calls cancelBatch
 * on the view model. Every value comes from state.value inside invoke, so the header recomposes
 * when the active, paused or queued lists change.
 */
package com.meldenor.app.ui.screens.downloads

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.Ink400
import com.meldenor.app.ui.theme.Ink500
import com.meldenor.app.ui.theme.SpaceGrotesk
import com.meldenor.app.ui.theme.White
import com.meldenor.app.ui.viewmodel.DownloadsUi
import com.meldenor.app.ui.viewmodel.DownloadsViewModel

internal class DownloadsQueueHeader(
    private val state: State<DownloadsUi>,
    private val vm: DownloadsViewModel,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // With one paused download and no active ones, the top padding is 12dp. With both lists
        // empty, the header sits at 0dp as the first section.
        Row(
            // Top spacing only when active or paused sections are listed above
            Modifier.padding(start = 0.dp, end = 0.dp,
                top = if (state.value.active.isEmpty() && state.value.paused.isEmpty()
                ) 0.dp
                else 12.dp,
                bottom = 2.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Clipping comes before background, so the 8dp fill is drawn as a round dot and not a
            // square.
            Box(
                Modifier.size(8.dp).clip(CircleShape).background(Ink200)
            )
            Spacer(Modifier.width(6.dp))
            Text("قيد الانتظار", color = White, fontSize = 13.sp,
                fontFamily = Cairo, fontWeight = FontWeight.W800)
            Spacer(Modifier.width(6.dp))
            // The count sits in parentheses. For example, three queued downloads render as "(3)".
            Text("(${state.value.queued.size})",
                color = Ink200, fontSize = 11.sp,
                fontFamily = SpaceGrotesk)
            // The weighted spacer takes all leftover width, which pushes the button to the
            // opposite end of the row.
            Spacer(Modifier.weight(1f))
            // Clip comes first so that the background and border both follow the 6dp corners.
            // Padding comes after clickable, so the padded area also responds to taps.
            // remember(vm) keeps one click lambda across recompositions until the view model
            // changes.
            Box(
                Modifier.clip(RoundedCornerShape(6.dp))
                    .background(Ink500)
                    .border(1.dp, Ink400, RoundedCornerShape(6.dp))
                    .clickable(onClick = remember(vm) { { vm.cancelBatch() } })
                    .padding(horizontal = 8.dp, vertical = 4.dp)
            ) {
                Text("إلغاء الكل", color = Ink100, fontSize = 10.sp,
                    fontFamily = Cairo, fontWeight = FontWeight.W700)
            }
        }
    }
}
