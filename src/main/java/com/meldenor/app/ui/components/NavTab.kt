/*
 * Lists the navigation tabs, each with a key, an Arabic label and icon names.
 */
package com.meldenor.app.ui.components

/**
 * fillIcon is null for tabs that have no filled icon name.
 */
enum class NavTab(val key: String, val label: String, val icon: String, val fillIcon: String?) {
    Home("home", "الرئيسية", "home", "homeFill"),
    Search("search", "بحث", "search", null),
    List("list", "قائمتي", "bookmark", "bookmarkFill"),
    Down("down", "تنزيلات", "download", null),
    Me("me", "حسابي", "user", null),
}
