/*
 * Groups a list of SettingsItem entries, in list order, under one title.
 */
package com.meldenor.app.data.models

data class SettingsGroup(val title: String, val items: List<SettingsItem>)
