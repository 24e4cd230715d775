/*
 * Lists the three work filters, each with its chip label.
 */
package com.meldenor.app.ui.screens.person

internal enum class WorkFilter(val label: String) {
    All("\u0627\u0644\u0643\u0644"),
    Movies("\u0623\u0641\u0644\u0627\u0645"),
    Series("\u0645\u0633\u0644\u0633\u0644\u0627\u062a"),
}
