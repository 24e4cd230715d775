/*
 * Renders a product's reviews tab: a summary card with the average score, a five-star row, the
 * review count and a bar per star level, then either an empty-state message or one card per
 * review, then a button that calls onWriteReview. Nothing here holds state; every value comes from
 * the ReviewAggregate and ReviewDto list passed in, so the tab redraws only when the caller passes
 * new data. ReviewCard lays out a single review and gets its list position only to vary its avatar
 * colors.
 */
package com.meldenor.app.ui.screens.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldenor.app.data.api.dto.ReviewAggregate
import com.meldenor.app.data.api.dto.ReviewDto
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.theme.Anton
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Gold
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.Ink300
import com.meldenor.app.ui.theme.Ink400
import com.meldenor.app.ui.theme.Ink50
import com.meldenor.app.ui.theme.Ink500
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Ink700
import com.meldenor.app.ui.theme.SpaceGrotesk
import com.meldenor.app.ui.theme.White

@Composable
fun ReviewsTab(
    aggregate: ReviewAggregate,
    reviews: List<ReviewDto>,
    onWriteReview: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.fillMaxWidth()) {
        // Aggregate bar
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(Ink600)
                .border(1.dp, Ink400, RoundedCornerShape(10.dp))
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Left half of the summary bar: the large average, a five-star strip under it and the
            // review count or an empty-state label.
            Column(horizontalAlignment = Alignment.Start) {
                Text(
                    aggregate.avg.toString(),
                    color = White,
                    fontSize = 42.sp,
                    fontFamily = Anton,
                    lineHeight = 42.sp,
                )
                Spacer(Modifier.height(4.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.Top) {
                    // Halving and truncating maps the average to a whole star count, and coerceIn
                    // keeps it in 0..5. For example, 7.8 gives 3.9, then 3 gold stars and 2 grey
                    // ones; 9.9 gives only 4, because toInt truncates rather than rounds.
                    val filled = (aggregate.avg / 2.0).toInt().coerceIn(0, 5)
                    repeat(5) { idx ->
                        AppIcon("star", size = 11.dp, color = if (idx < filled) Gold else Ink300)
                    }
                }
                Spacer(Modifier.height(4.dp))
                // A total of zero swaps the numeric count for a no-reviews-yet label, so the card
                // never shows a zero count.
                Text(
                    if (aggregate.total == 0) "لا توجد تقييمات بعد"
                    else "${aggregate.total} تقييم",
                    color = Ink100, fontSize = 10.sp, fontFamily = Cairo
                )
            }
            Spacer(Modifier.width(16.dp))
            // weight(1f) gives the distribution bars all the width left after the average column
            // and the 16dp spacer.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Dividing by the total makes each bar that level's share of all reviews.
                // coerceAtLeast(1) keeps the divisor at least 1 when there are no reviews, so
                // every bar gets 0 instead of NaN. For example, 8 five-star reviews out of 20
                // gives pct 0.4, a bar 40% full.
                val maxVal = aggregate.total.coerceAtLeast(1)
                // Listed from 5 down to 1, so the five-star bar is drawn at the top.
                listOf(
                    5 to aggregate.distribution.r5,
                    4 to aggregate.distribution.r4,
                    3 to aggregate.distribution.r3,
                    2 to aggregate.distribution.r2,
                    1 to aggregate.distribution.r1,
                ).forEach { (star, count) ->
                    val pct = count.toFloat() / maxVal.toFloat()
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The fixed 8dp width keeps every bar starting at the same x position
                        // whatever the width of the digit glyph.
                        Box(modifier = Modifier.width(8.dp)) {
                            Text(
                                star.toString(), color = Ink100, fontSize = 10.sp,
                                fontFamily = SpaceGrotesk
                            )
                        }
                        Spacer(Modifier.width(6.dp))
                        // Grey track that takes the rest of the row; the gold child below fills
                        // pct of its width.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(4.dp)
                                .clip(RoundedCornerShape(2.dp))
                                .background(Ink400)
                        ) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth(pct)
                                    .height(4.dp)
                                    .background(Gold)
                            )
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        // Review cards
        if (reviews.isEmpty()) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    "لا توجد تقييمات بعد. كن أول من يكتب تقييمه!",
                    color = Ink100, fontSize = 13.sp, fontFamily = Cairo
                )
            }
        } else {
            // Every review is composed at once in a plain Column, with no lazy list. The index
            // goes along only to choose the avatar colors.
            Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                reviews.forEachIndexed { idx, review ->
                    ReviewCard(idx, review)
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        // Write review button
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(Color.Transparent)
                .border(1.dp, Ink400, RoundedCornerShape(8.dp))
                .clickable(onClick = onWriteReview)
                .padding(14.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text("اكتب تقييمك", color = White, fontSize = 13.sp, fontFamily = Cairo, fontWeight = FontWeight.W700)
        }
    }
}

/**
 * Draws one review: an avatar with a gradient and the avatarLetter, the name and time, a rating
 * chip, the review text and a likes count.
 */
@Composable
private fun ReviewCard(idx: Int, review: ReviewDto) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(Ink700)
            .border(1.dp, White.copy(alpha = 0.04f), RoundedCornerShape(10.dp))
            .padding(14.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Avatar with varied gradient; hue kept within 0..360 as Color.hsv requires
            val hue = ((idx * 90) % 360).toFloat()
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .background(
                        Brush.linearGradient(
                            listOf(
                                Color.hsv(hue, 0.5f, 0.45f),
                                Color.hsv(hue + 30, 0.4f, 0.25f),
                            )
                        )
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    review.avatarLetter,
                    color = White, fontSize = 13.sp, fontFamily = Cairo, fontWeight = FontWeight.W900
                )
            }
            Spacer(Modifier.width(10.dp))
            // weight(1f) pushes the rating chip to the row's far end and lets long names take the
            // space between.
            Column(modifier = Modifier.weight(1f)) {
                // English names use SpaceGrotesk, and all others use Cairo.
                Text(
                    review.userName, color = White, fontSize = 13.sp,
                    fontFamily = if (review.isEnglish) SpaceGrotesk else Cairo,
                    fontWeight = FontWeight.W700
                )
                Text(review.timeHuman, color = Ink200, fontSize = 10.sp, fontFamily = Cairo)
            }
            // Rating
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(4.dp))
                    .background(Ink500)
                    .padding(horizontal = 7.dp, vertical = 3.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppIcon("star", size = 11.dp, color = Gold)
                Spacer(Modifier.width(3.dp))
                Text(
                    review.rating.toString(), color = White, fontSize = 12.sp,
                    fontFamily = SpaceGrotesk, fontWeight = FontWeight.W700
                )
            }
        }

        Spacer(Modifier.height(8.dp))

        // For English reviews the layout direction is switched to left-to-right for this Text
        // only, so its start edge is the left side. All other content keeps the direction it
        // inherits.
        if (review.isEnglish) {
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Text(review.text, color = Ink50, fontSize = 12.sp, fontFamily = Cairo, lineHeight = 19.sp)
            }
        } else {
            // Non-English text keeps the inherited layout direction with the same styling.
            Text(review.text, color = Ink50, fontSize = 12.sp, fontFamily = Cairo, lineHeight = 19.sp)
        }

        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Shows the review's like count next to a thumbs icon. It is display only, with no
                // click handling.
                AppIcon("thumbs", size = 13.dp, color = Ink100)
                Spacer(Modifier.width(4.dp))
                Text(review.likes.toString(), color = Ink100, fontSize = 11.sp, fontFamily = Cairo)
            }
        }
    }
}
