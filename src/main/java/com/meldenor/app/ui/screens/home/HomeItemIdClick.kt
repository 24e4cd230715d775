/*
 * Parses a string id with toInt and forwards it to the click callback.
 */
package com.meldenor.app.ui.screens.home

internal class HomeItemIdClick(
    private val onItemClick: (Int) -> Unit
) : Function1<String, Unit> {
    override fun invoke(id: String) {
        onItemClick(id.toInt())
    }
}
