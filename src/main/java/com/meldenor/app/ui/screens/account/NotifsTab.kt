package com.meldenor.app.ui.screens.account

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.meldenor.app.data.api.dto.NotificationItemDto
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.components.PosterImage
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.Ink400
import com.meldenor.app.ui.theme.Ink500
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.White

import kotlin.text.take

@Composable
fun NotifsTab(items: List<NotificationItemDto>, modifier: Modifier = Modifier) {
    if (items.isEmpty()) {
        Text(
            "لا توجد إشعارات.",
            color = Ink100,
            fontSize = 13.sp,
            fontFamily = Cairo,
            modifier = modifier.padding(16.dp)
        )
        return
    }
    val unread = items.count { !it.isRead }
    Column(modifier = modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("${items.size} إشعارات · $unread جديدة", color = Ink100, fontSize = 11.sp, fontFamily = Cairo)
            Text("تحديد الكل كمقروء", color = Red500, fontSize = 11.sp, fontWeight = FontWeight.W700, fontFamily = Cairo)
        }
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            for (n in items) NotifItem(n)
        }
    }
}

@Composable
private fun NotifItem(n: NotificationItemDto) {
    val isRead = n.isRead
    val isSec = n.kind == "security"
    val container = if (!isRead) Color(0x0FE50914) else Ink600
    val border = if (!isRead) Color(0x4DE50914) else Ink400

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(container)
            .border(1.dp, border, RoundedCornerShape(10.dp))
            .padding(12.dp),
        horizontalArrangement = Arrangement.Start
    ) {
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(if (isSec) Color(0x26E50914) else Ink500),
            contentAlignment = Alignment.Center
        ) {
            val sId = n.seriesId
            if (sId != null) {
                PosterImage(
                    posterId = "synthetic_$sId",
                    modifier = Modifier.size(44.dp),
                    cornerRadius = 8.dp,
                    showTitle = false,
                    imageUrl = n.posterUrl,
                    imageDescription = n.title
                )
            } else {
                AppIcon(
                    name = if (isSec) "shield" else "bell",
                    size = 20.dp,
                    color = if (isSec) Red500 else Ink100,
                    strokeWidth = 1.8f
                )
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(n.title, color = White, fontSize = 12.sp, fontWeight = FontWeight.W800, fontFamily = Cairo)
                Text(n.createdAt.take(10), color = Ink200, fontSize = 9.sp, fontFamily = Cairo)
            }
            Spacer(Modifier.size(2.dp))
            Text(
                n.body.orEmpty(),
                color = Ink100,
                fontSize = 11.sp,
                fontFamily = Cairo,
                lineHeight = 16.sp
            )
        }
        // Unread indicator dot
        if (!isRead) {
            Spacer(Modifier.width(6.dp))
            Box(
                modifier = Modifier
                    .padding(top = 6.dp)
                    .size(6.dp)
                    .clip(CircleShape)
                    .background(Red500)
            )
        }
    }
}
