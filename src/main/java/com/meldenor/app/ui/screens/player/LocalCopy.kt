/*
 * Groups an optional media file, subtitle file and download entry, each nullable.
 */
package com.meldenor.app.ui.screens.player

import com.meldenor.app.downloads.DownloadEntry
import java.io.File

internal data class LocalCopy(
    val file: File?,
    val subtitle: File?,
    val entry: DownloadEntry?,
)
