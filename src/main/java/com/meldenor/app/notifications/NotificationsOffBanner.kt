package com.meldenor.app.notifications

import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.White

/**
 * Shown while the OS blocks the app's notifications, so replies would arrive unseen. Its action opens
 * the app's notification settings; the check runs again on every resume, so the banner goes once
 * they are turned on.
 */
@Composable
fun NotificationsOffBanner() {
    val context = LocalContext.current
    var enabled by remember { mutableStateOf(AppNotifications.enabled(context)) }
    LifecycleResumeEffect(Unit) {
        enabled = AppNotifications.enabled(context)
        onPauseOrDispose { }
    }
    if (enabled) return
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(12.dp)).background(Ink600)
            .clickable {
                val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                runCatching { context.startActivity(intent) }
            }
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon("bell", 18.dp, Red500, 2f)
        Spacer(Modifier.size(10.dp))
        Text("الإشعارات متوقفة، فلن يصلك تنبيه بالردود.", Modifier.weight(1f),
            color = White, fontSize = 12.sp, fontFamily = Cairo)
        Text("تفعيل", color = Red500, fontSize = 12.sp, fontFamily = Cairo, fontWeight = FontWeight.W800)
    }
}
