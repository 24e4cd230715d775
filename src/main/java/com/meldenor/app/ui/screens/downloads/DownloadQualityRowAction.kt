/*
 * Suspending row callback that saves the height it was built with as the download preference, so
 * each quality row carries its own value.
 */
package com.meldenor.app.ui.screens.downloads

import android.content.Context
import com.meldenor.app.downloads.DownloadPrefs
import kotlinx.coroutines.CoroutineScope

internal class DownloadQualityRowAction(
    private val context: Context,
    private val value: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        DownloadPrefs.setHeight(context, value)
    }
}
