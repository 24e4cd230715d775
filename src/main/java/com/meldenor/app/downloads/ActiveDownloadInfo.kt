package com.meldenor.app.downloads

import kotlinx.serialization.Serializable

/**
 * بيانات تحميل نشط حالي.
 */
@Serializable
data class ActiveDownloadInfo(
    val episodeId: Int,
    val seriesId: Int,
    val seriesTitle: String,
    val episodeTitle: String,
    val episodeNumber: Int,
    val seriesPosterUrl: String?,
    val thumbnailUrl: String?,
    val isMovie: Boolean = false,
    /** ارتفاع جودة الملف المحمَّل إن كان معروفاً. */
    val qualityHeight: Int? = null,
    /** الارتفاع المفضَّل المختار لهذا المحتوى إن وُجد. */
    val preferredHeight: Int? = null,
)
