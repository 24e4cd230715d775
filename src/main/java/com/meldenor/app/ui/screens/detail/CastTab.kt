/*
 * Renders a cast list as tappable rows under a header that shows how many members there are.
 * CastTab walks the list in order and passes each member and its index to CastRow. CastRow picks
 * the avatar, either a remote image or the name's first character on a colour gradient, then
 * stacks the name, role and English name beside it. castHeader builds the header from two
 * differently styled spans. No state is kept here, and each tap hands a single string back through
 * the caller's callback.
 */
package com.meldenor.app.ui.screens.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.meldenor.app.data.api.dto.CastDto
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.SpaceGrotesk
import com.meldenor.app.ui.theme.White

/** Cast tab: a header with the member count, then one row per member. Tapping a row passes the member's name (or the English name when blank) to [onPick]. */
@Composable
fun CastTab(cast: List<CastDto>, modifier: Modifier = Modifier, onPick: (String) -> Unit = {}) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            castHeader(cast.size),
            fontSize = 13.sp, fontFamily = Cairo,
        )
        // The index only sets the avatar colours, so the colours follow list position rather than
        // the member, and reordering the list recolours the avatars.
        cast.forEachIndexed { i, a ->
            CastRow(i, a, onClick = { onPick(a.name.ifBlank { a.en }) })
        }
        // This empty-state message appears below the header, which still renders with a count of
        // 0.
        if (cast.isEmpty()) Text("لا توجد بيانات طاقم.", color = Ink100, fontSize = 12.sp, fontFamily = Cairo)
    }
}

@Composable
private fun CastRow(i: Int, a: CastDto, onClick: () -> Unit) {
    // Avatar gradient hue shifts with the row index.
    val hue1 = ((i * 70) % 360).toFloat()
    // The second hue always sits 30 degrees past the first, and both wrap modulo 360. For example,
    // i = 6 gives 420 % 360 = 60 and 450 % 360 = 90.
    val hue2 = (((i * 70) + 30) % 360).toFloat()
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
            .clickable(onClick = onClick).padding(vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null image and a blank image string both fall back to the initial-letter avatar.
        if (a.image.isNullOrBlank()) {
            Box(
                modifier = Modifier.size(52.dp).clip(CircleShape).background(
                    Brush.linearGradient(
                        listOf(Color.hsv(hue1, 0.6f, 0.4f), Color.hsv(hue2, 0.4f, 0.2f)),
                    ),
                ),
                contentAlignment = Alignment.Center,
            ) {
                // An empty name yields an empty label, because firstOrNull returns null and
                // orEmpty turns it into "".
                Text(a.name.firstOrNull()?.toString().orEmpty(), color = White, fontSize = 20.sp, fontWeight = FontWeight.Black, fontFamily = Cairo)
            }
        } else {
            // The same gradient is set as the background, so the circle keeps these colours
            // wherever the image draws no pixels.
            AsyncImage(
                model = a.image, contentDescription = a.name,
                modifier = Modifier.size(52.dp).clip(CircleShape).background(
                    Brush.linearGradient(
                        listOf(Color.hsv(hue1, 0.6f, 0.4f), Color.hsv(hue2, 0.4f, 0.2f)),
                    ),
                ),
                contentScale = ContentScale.Crop,
            )
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column all the leftover width, which keeps the chevron pinned
        // to the row's end.
        Column(Modifier.weight(1f)) {
            Text(a.name, color = White, fontSize = 14.sp, fontWeight = FontWeight.W800, fontFamily = Cairo)
            Text(a.role, color = Ink100, fontSize = 11.sp, fontFamily = Cairo)
            Text(a.en, color = Ink200, fontSize = 10.sp, fontFamily = SpaceGrotesk, letterSpacing = 0.5.sp)
        }
        AppIcon("chevron", size = 18.dp, color = Ink200, strokeWidth = 1.8f)
    }
}

private fun castHeader(count: Int): AnnotatedString = buildAnnotatedString {
    withStyle(SpanStyle(color = Ink100, fontWeight = FontWeight.W700)) { append("البطولة ") }
    // The count is inserted as-is, and the same trailing word follows every value, including 0 and
    // 1.
    withStyle(SpanStyle(color = Ink200)) { append("• $count ممثلين") }
}
