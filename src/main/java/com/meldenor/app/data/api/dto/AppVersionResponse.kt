/*
 * Holds the backend's app-version check as a kotlinx.serialization DTO, mapping snake_case JSON
 * keys to Kotlin properties. Every property has a default, so a payload missing any key still
 * decodes, falling back to zero, empty, null or false.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * mustUpdate and updateAvailable are separate flags read from the server; nothing here derives
 * them from the version codes.
 */
@Serializable
data class AppVersionResponse(
    @SerialName("min_version_code") val minVersionCode: Int = 0,
    @SerialName("latest_version_code") val latestVersionCode: Int = 0,
    @SerialName("latest_version_name") val latestVersionName: String = "",
    @SerialName("apk_url") val apkUrl: String? = null,
    @SerialName("notes") val notes: String? = null,
    @SerialName("must_update") val mustUpdate: Boolean = false,
    @SerialName("update_available") val updateAvailable: Boolean = false,
    // Google client id served by the backend; empty when the field is absent.
    @SerialName("google_client_id") val googleClientId: String = ""
)
