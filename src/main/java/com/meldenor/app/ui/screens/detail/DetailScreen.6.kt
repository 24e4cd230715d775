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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink400
import com.meldenor.app.ui.theme.Ink500
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Ink700
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.White
import com.meldenor.app.ui.theme.Cairo

// Asks for a rating from 1 to 10 and a comment, then submits them.
@Composable
private fun ReviewDialog(
    seriesTitle: String,
    onDismiss: () -> Unit,
    onSubmit: (rating: Int, comment: String) -> Unit,
) {
    // Starts at 8. It only ever changes to a box's number, so it always stays within 1..10.
    var rating by remember { mutableStateOf(8) }
    // Both values live only as long as this dialog stays composed. Removing and showing it again
    // resets them to 8 and empty.
    var comment by remember { mutableStateOf("") }

    // Tapping outside or pressing back calls onDismiss, the same as the cancel button. What was
    // typed is not kept.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(Ink600)
                .border(1.dp, Ink400, RoundedCornerShape(16.dp))
                .padding(20.dp),
        ) {
            Text(
                text = "اكتب تقييمك",
                color = White,
                fontSize = 18.sp,
                fontWeight = FontWeight.W900,
                fontFamily = Cairo,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = seriesTitle,
                color = Ink100,
                fontSize = 12.sp,
                fontFamily = Cairo,
            )
            Spacer(Modifier.height(16.dp))
            Text(
                text = "التقييم: ${rating} من 10",
                color = White,
                fontSize = 13.sp,
                fontWeight = FontWeight.W700,
                fontFamily = Cairo,
            )
            Spacer(Modifier.height(8.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                (1..10).forEach { n ->
                    val sel = n <= rating
                    // Every box up to and including the chosen number is filled. For example,
                    // rating 3 colours boxes 1–3 red and leaves 4–10 grey.
                    Box(
                        modifier = Modifier
                            .size(28.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(
                                if (sel) Red500 else Ink500
                            )
                            .clickable { rating = n },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = n.toString(),
                            color = White,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.W800,
                            fontFamily = Cairo,
                        )
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            Text(
                text = "التعليق:",
                color = White,
                fontSize = 13.sp,
                fontWeight = FontWeight.W700,
                fontFamily = Cairo,
            )
            Spacer(Modifier.height(6.dp))
            // The height is fixed at 110dp, and there is no line or length limit.
            BasicTextField(
                value = comment,
                onValueChange = { comment = it },
                textStyle = TextStyle(color = White, fontSize = 13.sp, fontFamily = Cairo),
                cursorBrush = androidx.compose.ui.graphics.SolidColor(Red500),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(110.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Ink700)
                    .padding(12.dp),
                decorationBox = { inner ->
                    if (comment.isEmpty()) {
                        // This placeholder is drawn only while the comment is empty. It comes
                        // before inner() so the field's own content is drawn on top of it.
                        Text(
                            text = "اكتب تعليقك هنا (ممكن تتجاهل)",
                            color = Ink400,
                            fontSize = 13.sp,
                            fontFamily = Cairo,
                        )
                    }
                    inner()
                },
            )
            Spacer(Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
            ) {
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(Ink500)
                        .clickable(onClick = onDismiss)
                        .padding(vertical = 10.dp, horizontal = 16.dp),
                ) {
                    Text(
                        text = "إلغاء",
                        color = White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.W700,
                        fontFamily = Cairo,
                    )
                }
                Spacer(Modifier.width(8.dp))
                // The length is counted before trimming, so surrounding spaces count toward the 5.
                // For example, "ab   " enables posting, but "ab" is what gets sent.
                val canPost = comment.length >= 5
                // At under 5 characters, the button stays visible at 40% opacity and ignores taps.
                // Posting only calls onSubmit and does not close the dialog itself.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(
                            if (canPost) Red500 else Red500.copy(alpha = 0.4f)
                        )
                        .clickable(enabled = canPost) { onSubmit(rating, comment.trim()) }
                        .padding(vertical = 10.dp, horizontal = 16.dp),
                ) {
                    Text(
                        text = "نشر",
                        color = White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.W800,
                        fontFamily = Cairo,
                    )
                }
            }
        }
    }
}

/**
 * Shows an error message centred above a retry button, which calls retry on every tap.
 */
@Composable
private fun ErrorPanel(msg: String, retry: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = msg,
            color = Ink100,
            fontSize = 12.sp,
            fontFamily = Cairo,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
        // The clip and the background share the same 12dp shape, so the tap ripple follows the
        // rounded corners. The button is centred in the column rather than stretched to its full
        // width.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(Red500, RoundedCornerShape(12.dp))
                .clickable(onClick = retry)
                .padding(horizontal = 16.dp, vertical = 10.dp)
                .align(Alignment.CenterHorizontally),
        ) {
            Text(
                text = "إعادة المحاولة",
                color = White,
                fontSize = 12.sp,
                fontWeight = FontWeight.W800,
                fontFamily = Cairo,
            )
        }
    }
}
