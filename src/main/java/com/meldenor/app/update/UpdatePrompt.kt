package com.meldenor.app.update

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.data.api.dto.AppVersionResponse
import com.meldenor.app.data.repository.ContentRepository
import com.meldenor.app.data.repository.UpdateSignal
import com.meldenor.app.ui.components.DialogCard
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Red300
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.White
import kotlinx.coroutines.launch

/**
 * Reads [version] (version.php, asked in MainActivity.onCreate), and while [UpdateSignal.required]
 * is raised (by its must_update or by any APP_UPDATE_REQUIRED / 426) offers the update in a dialog
 * that cannot be dismissed: the APK is downloaded and verified by [AppUpdater], then handed to the
 * installer.
 */
@Composable
fun UpdatePrompt(version: AppVersionResponse?) {
    val context = LocalContext.current
    val required by UpdateSignal.required.collectAsState()
    var progress by remember { mutableStateOf<Float?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(version) { if (version?.mustUpdate == true) UpdateSignal.required.value = true }
    if (!required) return

    // No dismiss label, and a dismiss request does nothing: the dialog stays until the update.
    DialogCard("تحديث مطلوب", "هذا الإصدار لم يعد مدعوماً. حدّث التطبيق للمتابعة.", null, onDismiss = {}) {
        error?.let {
            Text(it, color = Red300, fontSize = 12.sp, fontFamily = Cairo)
            Spacer(Modifier.height(12.dp))
        }
        Box(
            Modifier.fillMaxWidth().height(46.dp).clip(RoundedCornerShape(11.dp)).background(Red500)
                .clickable(enabled = progress == null) {
                    // A failure (no link, download, verification) is shown and the button comes back.
                    scope.launch {
                        error = null
                        progress = 0f
                        runCatching {
                            val url = version?.apkUrl ?: ContentRepository().appVersion(ApiClient.appVersionCode).getOrThrow().apkUrl
                            AppUpdater.install(context, AppUpdater.download(context, url.orEmpty()) { progress = it })
                        }.onFailure { error = it.message }
                        progress = null
                    }
                },
            contentAlignment = Alignment.Center,
        ) {
            Text(progress?.let { "${(it * 100).toInt()}%" } ?: "تحديث الآن", color = White, fontSize = 15.sp, fontFamily = Cairo, fontWeight = FontWeight.W800)
        }
    }
}
