package com.meldenor.app.update

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.data.api.dto.AppVersionResponse
import com.meldenor.app.data.repository.ContentRepository
import com.meldenor.app.data.repository.UpdateSignal
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Ink800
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

    Dialog(onDismissRequest = {}, properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(Ink800)
                .border(1.dp, Ink600, RoundedCornerShape(20.dp))
                .padding(22.dp),
        ) {
            Text("تحديث مطلوب", color = White, fontSize = 19.sp, fontFamily = Cairo, fontWeight = FontWeight.W900)
            Spacer(Modifier.height(8.dp))
            Text("هذا الإصدار لم يعد مدعوماً. حدّث التطبيق للمتابعة.", color = Ink100, fontSize = 14.sp, fontFamily = Cairo)
            error?.let { Text(it, color = Red300, fontSize = 12.sp, fontFamily = Cairo) }
            Spacer(Modifier.height(20.dp))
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
}
