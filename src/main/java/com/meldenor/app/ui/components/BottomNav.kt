/*
 * Draws a full-width bottom bar with one equal-width cell for each NavTab entry, in the enum's
 * declared order. The caller decides which tab is active. A tap only reports its tab through
 * onSelect, and the bar highlights whatever active value it receives on the next composition.
 */
package com.meldenor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Dimens
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.Ink700
import com.meldenor.app.ui.theme.White

/** The bottom bar over the five [NavTab]s; the active tab shows its filled icon in white. */
@Composable
fun BottomNav(active: NavTab, onSelect: (NavTab) -> Unit) {
    // The background comes before the navigation-bar inset padding, so the dark colour also fills
    // the system navigation area. The fixed height applies inside that padding.
    Row(
        Modifier.fillMaxWidth().background(Ink700).navigationBarsPadding().height(Dimens.BottomNavHeight),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        NavTab.entries.forEach { tab ->
            val selected = tab == active
            val tint = if (selected) White else Ink200
            // weight(1f) gives every tab the same width, and the whole full-height cell takes the
            // tap, not just the icon and label.
            Column(
                Modifier.weight(1f).fillMaxHeight().clickable { onSelect(tab) },
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                // When a selected tab has no filled icon, it keeps its outline icon and shows that
                // it is selected only through the white tint.
                AppIcon(if (selected) tab.fillIcon ?: tab.icon else tab.icon, 22.dp, tint)
                Text(tab.label, color = tint, fontSize = 10.sp, fontFamily = Cairo)
            }
        }
    }
}
