/*
 * Immutable value with an icon name, label and sub texts, a toggle that may be null, an accent
 * flag and an optional route.
 */
package com.meldenor.app.data.models

data class SettingsItem(
    val iconName: String,
    val label: String,
    val sub: String,
    val toggle: Boolean? = null,
    val isAccent: Boolean = false,
    /** Optional route triggered on tap. */
    val routeOnTap: String? = null,
)
