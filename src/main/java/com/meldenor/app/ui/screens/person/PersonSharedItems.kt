/*
 * Holds two reusable grid item bodies as lambda values with a LazyGridItemScope receiver, so a
 * grid can pass them straight in as item content.
 */
package com.meldenor.app.ui.screens.person

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldenor.app.ui.components.NativeAdSlot
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink100

/**
 * Being an object, each lambda is created once and keeps the same identity across recompositions
 * and screens.
 */
object PersonSharedItems {
    // Native ad shown as a grid item.
    internal val adSlot: @Composable LazyGridItemScope.() -> Unit = {
        NativeAdSlot(Modifier.padding(bottom = 4.dp))
    }

    // Placeholder shown when the selected filter has no works.
    internal val noWorksMessage: @Composable LazyGridItemScope.() -> Unit = {
        Text(
            text = "\u0644\u0627 \u062a\u0648\u062c\u062f \u0623\u0639\u0645\u0627\u0644 \u0645\u0646 \u0647\u0630\u0627 \u0627\u0644\u0646\u0648\u0639 \u0641\u064a \u0627\u0644\u0645\u0643\u062a\u0628\u0629 \u0628\u0639\u062f.",
            modifier = Modifier.padding(vertical = 30.dp),
            color = Ink100,
            fontSize = 13.sp,
            fontFamily = Cairo,
        )
    }
}
