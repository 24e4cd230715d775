/*
 * Shrinks the picked image to a temporary JPEG file on the IO dispatcher, uploads that file and
 * publishes the returned avatar URL. It also reloads the view model and then clears the uploading
 * flag. A null result or an empty file stops before the upload.
 */
package com.meldenor.app.ui.screens.account

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.meldenor.app.data.repository.SupportRepository
import com.meldenor.app.ui.viewmodel.AccountViewModel
import com.meldenor.app.util.ImageShrink
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * رفع صورة الحساب — الصورة تُصغَّر إلى 512px قبل الرفع.
 */
suspend fun pickAndUploadAvatar(
    context: Context,
    uri: Uri,
    vm: AccountViewModel,
    avatarUrl: MutableState<String?>,
    uploadingAvatar: MutableState<Boolean>,
) {
    val tmp: File? = withContext(Dispatchers.IO) { ImageShrink.toJpeg(context, uri, maxDim = 512) }
    if (tmp == null) {
        Toast.makeText(context, "تعذّرت قراءة الصورة", Toast.LENGTH_LONG).show()
    }
    // A zero-length file is handled like an unreadable image but shows no toast. It is deleted and
    // the flag is cleared before returning.
    if (tmp == null || tmp.length() <= 0L) {
        tmp?.delete()
        uploadingAvatar.value = false
        return
    }
    val r = SupportRepository().uploadAvatar(tmp)
    // On success the new URL is shown at once, and vm.load() then refreshes the rest of the
    // account data.
    r.onSuccess { out ->
        avatarUrl.value = out.avatarUrl
        vm.load()
    }
    r.onFailure { Toast.makeText(context, it.message ?: "تعذّر رفع الصورة", Toast.LENGTH_LONG).show() }
    // The temporary file is deleted whether the upload succeeded or failed.
    runCatching { tmp.delete() }
    uploadingAvatar.value = false
}
