package com.meldenor.app.ui.screens.support

import android.content.Context
import android.net.Uri

import com.meldenor.app.ui.viewmodel.SupportChatViewModel
import com.meldenor.app.util.ImageShrink

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Converts a picked image to a shrunken JPEG off the main thread and sends it if that worked. */
internal suspend fun sendPickedImage(vm: SupportChatViewModel, context: Context, uri: Uri) {
    // Decoding and shrinking run on the IO dispatcher to keep them off the main thread.
    val file = withContext(Dispatchers.IO) { ImageShrink.toJpeg(context, uri, 1600) }
    // Null means conversion failed. Nothing is sent and no error is shown.
    if (file != null) vm.sendImage(file)
}
