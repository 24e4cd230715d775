/*
 * Builds the home screen's category filter strip. CategoryChipItem adds one lazy-list entry per
 * CategoryFilterDto, and each entry renders a CategoryChip whose look depends on whether its key
 * matches selectedKey. The selection state stays with the caller, and chips only report taps
 * through the click wrapper built for each item.
 */
package com.meldenor.app.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldenor.app.data.api.dto.CategoryFilterDto
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.White

/**
 * An item counts as selected only when its key equals selectedKey exactly. Items that share a key
 * all show as selected, and a selectedKey with no match leaves every chip unhighlighted.
 */
fun LazyListScope.CategoryChipItem(items: List<CategoryFilterDto>, selectedKey: String, onSelectCategory: (String) -> Unit) {
    items(items.size, key = TopBarItemKey({ it.key }, items), contentType = TopBarItemContentType(TopBarItemNoContentType.INSTANCE, items), itemContent = { i -> CategoryChip(item = items[i], selected = items[i].key == selectedKey, onClick = TopBarCategoryClick(onSelectCategory, items[i])) })
}
@Composable
fun CategoryChip(item: CategoryFilterDto, selected: Boolean, onClick: () -> Unit) {
    // Clip comes before background so the fill follows the 20dp rounded shape. Clickable comes
    // before padding so the padded area also takes taps.
    Box(modifier = Modifier
        .clip(RoundedCornerShape(20.dp))
        .background(if (selected) White else Color.White.copy(alpha = 0.1f))
        .border(1.dp, if (selected) Color.Transparent else White.copy(alpha = 0.15f), RoundedCornerShape(20.dp))
        .clickable(onClick = onClick)
        .padding(horizontal = 14.dp, vertical = 6.dp), contentAlignment = Alignment.TopStart) {
        Text(item.label, fontFamily = Cairo, fontWeight = FontWeight.W700, fontSize = 12.sp, color = if (selected) Color(0xFF000000) else White)
    }
}
