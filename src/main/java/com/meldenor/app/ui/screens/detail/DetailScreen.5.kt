package com.meldenor.app.ui.screens.detail

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.White

private fun movieLengthLabel(minutes: Int?): String {
    // Null, zero or negative lengths fall back to the bare label with no duration.
    if (minutes == null || minutes <= 0) return "فيلم"
    val h = minutes / 60
    val m = minutes % 60
    // Zero parts are dropped: 45 gives "45د", 120 gives "2س", 125 gives "2س 5د".
    val span = when {
        h == 0 -> "${m}د"
        m == 0 -> "${h}س"
        else   -> "${h}س ${m}د"
    }
    return "فيلم · $span"
}

@Composable
private fun TabBar(tab: Tab, list: List<Tab>, onTabSelected: (Tab) -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .padding(top = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalAlignment = Alignment.Top,
    ) {
        list.forEach { t ->
            val on = t == tab
            Column(
                Modifier.clickable { onTabSelected(t) },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    t.label,
                    color = if (on) White else Ink200,
                    fontSize = 13.sp, fontWeight = FontWeight.W700, fontFamily = Cairo,
                )
                Spacer(Modifier.height(10.dp))
                // The underline is always laid out, transparent when unselected, so every tab
                // keeps the same height and selecting one does not shift the labels.
                Box(
                    Modifier
                        .height(2.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(if (on) Red500 else Color.Transparent)
                        .width(36.dp)
                )
            }
        }
    }
    // This divider is emitted after the Row, not inside it, so where it lands depends on the
    // caller's layout.
    Box(Modifier.fillMaxWidth().height(1.dp).background(White.copy(0.06f)))
}

/** يفتح فيديو يوتيوب في تطبيق يوتيوب أو المتصفح. */
private fun openYouTube(context: Context, videoId: String) {
    val url = "https://www.youtube.com/watch?v=$videoId"
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
        // Needed when the context is not an Activity.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    // The chooser is what gets started, so it needs the flag too. Failures such as no app handling
    // the link show a toast instead of crashing.
    runCatching { context.startActivity(Intent.createChooser(intent, "افتح التريلر").apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }) }
        .onFailure {
            android.widget.Toast.makeText(context, "تعذّر فتح التريلر.", android.widget.Toast.LENGTH_SHORT).show()
        }
}
