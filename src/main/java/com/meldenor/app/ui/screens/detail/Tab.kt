/*
 * Lists the detail screen's four tabs in declaration order, each carrying its display label.
 */
package com.meldenor.app.ui.screens.detail

/* ---------------------------------- Tabs ---------------------------------- */

internal enum class Tab(val label: String) {
    Episodes("الحلقات"),
    Cast("الطاقم"),
    Reviews("التقييمات"),
    Similar("مشابه"),
}
